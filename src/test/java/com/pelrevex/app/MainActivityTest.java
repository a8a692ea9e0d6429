/*
 * Exercises the main screen after a real sign-in: the greeting, the navigation buttons, sign-out,
 * and the dialogs opened from route extras for pending post approval, events and messages. route
 * builds launch intents that carry an action and its parameters. The backend's posts array is
 * read, or extended, to check approvals and denials. pendingPosts is the shared setup for both
 * approval tests and asserts the waiting count before handing back the list.
 */
package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void greetsTheMemberAndOpensNotesAndProfile() throws Exception {
        // The intent returned by signIn is reused to start the main screen directly. The greeting
        // shows both first and last name.
        MainActivity main = start(MainActivity.class, signIn("ada@example.com", "sunrise7"));
        assertEquals("Welcome Ada Moss", ((TextView) main.findViewById(R.id.tv_main_name)).getText().toString());
        click(main, R.id.bt_main_notes);
        assertEquals(Notes.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.bt_main_editprofile);
        assertEquals(EditProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutLeadsToSignInAndARestartNoLongerSignsIn() throws Exception {
        MainActivity main = start(MainActivity.class, signIn("ada@example.com", "sunrise7"));
        // Sign-out must start the login screen and finish this one.
        click(main, R.id.bt_main_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // After sign-out, a fresh login screen must not jump to the main screen, even after
        // idling. Member keys are blanked to "" while the agreement flag survives.
        LoginActivity login = acceptAgreement(null);
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        Profile profile = new Profile(login).open();
        assertEquals("", profile.returnkeyvalue("member_id"));
        assertEquals("", profile.returnkeyvalue("member_firstname"));
        assertEquals("true", profile.returnkeyvalue("eula_accept"));
        profile.close();
    }

    /**
     * Signs in, then opens the main screen with a postapproval route for board 3. The waiting
     * posts appear as a RecyclerView inside the latest alert dialog. layout is needed before
     * withText because rows exist only once the list is measured and laid out.
     */
    private RecyclerView pendingPosts(int waiting) throws Exception {
        signIn("ada@example.com", "sunrise7");
        start(MainActivity.class, route("action", "postapproval", "board_id", "3"));
        waitFor("pending posts", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        RecyclerView list = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(waiting, list.getAdapter().getItemCount());
        layout(list);
        assertTrue(withText(list, "Selling two concert tickets, write me a note.") != null);
        return list;
    }

    @Test
    public void approvingAWaitingPostReachesTheBackend() throws Exception {
        RecyclerView list = pendingPosts(1);
        // Approving sets approved on board 3's post, and the adapter drops the row, leaving zero.
        withText(list, "Approve").performClick();
        waitForToast("Approval Successful");
        assertTrue(backend.find("posts", "board_id", "3").getBoolean("approved"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void denyingAWaitingPostRemovesIt() throws Exception {
        // Adds a second unapproved post on board 4, so denying must remove exactly the chosen row.
        backend.state.getJSONArray("posts").put(new JSONObject().put("board_id", "4").put("type", "text")
                .put("post", "Found a blue scarf at the harbor.").put("post_title", "").put("member_id", "2")
                .put("post_datetime", "2026-12-13 10:00:00").put("approved", false));
        RecyclerView list = pendingPosts(2);
        // row finds the row holding that text, so the Deny button pressed belongs to the
        // concert-tickets post and not to the scarf one.
        withText(row(list, "Selling two concert tickets, write me a note."), "Deny").performClick();
        waitForToast("Deny Successful");
        // Denial deletes board 3's post from the backend. The list shrinks to one item, and after
        // a fresh layout only the scarf post remains.
        assertNull(backend.find("posts", "board_id", "3"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(withText(layout(list), "Selling two concert tickets, write me a note."));
        assertTrue(withText(list, "Found a blue scarf at the harbor.") != null);
    }

    @Test
    public void eventAndMessageExtrasAreShown() throws Exception {
        signIn("ada@example.com", "sunrise7");
        // The event dialog shows the title, then the message and location separated by a blank
        // line. Its positive button opens the event page in a VIEW intent.
        MainActivity main = start(MainActivity.class, route("action", "eventbrite_event", "event_title", "Star party",
                "event_message", "Bring a blanket", "event_location", "Observatory hill", "event_url", "https://events.example/star-party"));
        AlertDialog event = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Star party", shadowOf(event).getTitle().toString());
        assertEquals("Bring a blanket\n\nObservatory hill", shadowOf(event).getMessage().toString());
        event.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://events.example/star-party", page.getDataString());

        // A second route on a new main screen shows a message dialog. The final check ensures the
        // latest dialog is the new one and not the event dialog.
        start(MainActivity.class, route("action", "message", "message_title", "Welcome", "message", "Glad you're here"));
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome", shadowOf(message).getTitle().toString());
        assertEquals("Glad you're here", shadowOf(message).getMessage().toString());
        assertFalse(message == event);
    }
}
