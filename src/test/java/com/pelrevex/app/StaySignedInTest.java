/*
 * Tests that a member whose sign-in is stored gets signed in again, and that route picks the
 * screen for each action value and passes the extras on. The second test restarts the backend so
 * the stored session is unknown there, and checks that the login screen then starts nothing.
 */
package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrevex.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaySignedInTest extends AppTest {

    @Test
    public void storedMemberIsSignedInAgainAndRoutedByAction() throws Exception {
        signIn("ada@example.com", "sunrise7");
        // With no extras, or with extras but no action, routing falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());
        assertEquals("extras with no action", MainActivity.class.getName(), route("board_id", "1").getComponent().getClassName());

        Intent post = route("action", "posttrend", "board_id", "1", "member_id", "2");
        assertEquals(PostTrendActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("1", post.getStringExtra("board_id"));

        Intent video = route("action", "postvidtrend", "board_id", "2", "member_id", "2");
        assertEquals(PostVidTrendActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("2", video.getStringExtra("board_id"));

        // postapproval lands on MainActivity and keeps the action and board id as extras.
        Intent approval = route("action", "postapproval", "board_id", "3");
        assertEquals(MainActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals("postapproval", approval.getStringExtra("action"));
        assertEquals("3", approval.getStringExtra("board_id"));

        // An event's title, message, location and link reach MainActivity unchanged.
        Intent event = route("action", "eventbrite_event", "event_title", "Star party", "event_message", "Bring a blanket",
                "event_location", "Observatory hill", "event_url", "https://events.example/star-party");
        assertEquals(MainActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("Observatory hill", event.getStringExtra("event_location"));
        assertEquals("https://events.example/star-party", event.getStringExtra("event_url"));

        Intent message = route("action", "message", "message_title", "Welcome", "message", "Glad you're here");
        assertEquals("Glad you're here", message.getStringExtra("message"));

        // directnotebox opens the note thread; started with this intent, the thread loads the
        // three notes between the member and member 2.
        Intent note = route("action", "directnotebox", "note_id", "3", "note_from", "Ben", "note_from_id", "2",
                "note_datetime", "2026-12-13 10:45:00");
        assertEquals(NoteTrendActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("2", note.getStringExtra("note_from_id"));
        NoteTrendActivity thread = start(NoteTrendActivity.class, note);
        RecyclerView notes = thread.findViewById(R.id.rv_notetrend);
        waitFor("thread", () -> notes.getAdapter().getItemCount() == 3);

        // A second Profile on the same application reads the login count stored by the sign-in and
        // the routing calls above.
        Profile profile = new Profile(RuntimeEnvironment.getApplication()).open();
        assertEquals("8", profile.returnkeyvalue("logincount"));
        profile.close();
    }

    @Test
    public void aSessionTheBackendNoLongerKnowsStaysOnSignIn() throws Exception {
        signIn("ada@example.com", "sunrise7");
        backend.stop();
        // The new backend starts from seed state on a new port, so it has no record of the first
        // sign-in's session, and the app's base url must be pointed at it.
        backend = Backend.start();
        CustomFunctions.url = backend.url();

        LoginActivity login = acceptAgreement(null);
        // A hidden progress bar means the login screen's session check has been answered; no
        // screen is started because the backend did not recognise the session.
        waitFor("session check", () -> login.findViewById(R.id.pb_login).getVisibility() != View.VISIBLE);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
