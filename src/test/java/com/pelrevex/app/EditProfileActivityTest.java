/*
 * Drives the profile editor end to end against a local backend. Before each test it signs in,
 * opens the editor from the main screen's button, and waits until the stored e-mail address has
 * loaded into the form. The tests cover saving a changed alias, a save while the backend is down,
 * the local field checks, the confirm-then-check flow for a changed e-mail, and the password
 * dialog's local and server checks.
 */
package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest extends AppTest {
    private EditProfileActivity edit;

    @Before
    public void openProfile() throws Exception {
        // signIn returns the intent the sign-in screen started, which opens the main screen here.
        MainActivity main = start(MainActivity.class, signIn("ada@example.com", "sunrise7"));
        click(main, R.id.bt_main_editprofile);
        // Robolectric only records the started intent, so the editor is launched by hand from it.
        edit = start(EditProfileActivity.class, shadowOf(main).getNextStartedActivity());
        // The profile arrives asynchronously; the other fields are asserted only after the e-mail
        // address shows up.
        waitFor("profile", () -> field(R.id.et_editprofile_emailaddress).getText().toString().equals("ada@example.com"));
    }

    private EditText field(int id) {
        return edit.findViewById(id);
    }

    @Test
    public void loadsTheProfileAndSavesChanges() throws Exception {
        assertEquals("Ada", field(R.id.et_editprofile_firstname).getText().toString());
        assertEquals("adam", field(R.id.et_editprofile_alias).getText().toString());
        assertEquals("Here for the night sky posts.", field(R.id.et_editprofile_personalmessage).getText().toString());
        type(edit, R.id.et_editprofile_alias, "stargazer");
        click(edit, R.id.bt_editprofile_submit);
        waitForToast("Update Successful");
        // The backend's copy is checked as well as the toast, to prove the change was stored.
        assertEquals("stargazer", backend.member("1").getString("alias"));
    }

    @Test
    public void aFailedSaveLetsTheMemberTryAgain() throws Exception {
        // With the backend stopped the save request fails, and the form must end up usable again:
        // submit enabled and the progress bar hidden.
        backend.stop();
        type(edit, R.id.et_editprofile_alias, "stargazer");
        click(edit, R.id.bt_editprofile_submit);
        waitFor("save failed", () -> toast() != null && toast().contains("Error"));
        assertTrue(edit.findViewById(R.id.bt_editprofile_submit).isEnabled());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.pb_editprofile).getVisibility());
    }

    @Test
    public void saveChecksItsFields() throws Exception {
        // Each row gives first name, last name, e-mail and the expected toast. Exactly one field
        // is wrong in each row, so its message is the one shown.
        String[][] cases = {
                {"", "Moss", "ada@example.com", "firstname required"},
                {"Ada", "", "ada@example.com", "lastname required"},
                {"Ada", "Moss", "", "emailaddress required"},
                {"Ada", "Moss", "ada.example.com", "valid email address required"},
        };
        for (String[] c : cases) {
            type(edit, R.id.et_editprofile_firstname, c[0]);
            type(edit, R.id.et_editprofile_lastname, c[1]);
            type(edit, R.id.et_editprofile_emailaddress, c[2]);
            click(edit, R.id.bt_editprofile_submit);
            // The toast is read at once, without waiting, because these checks never reach the
            // server.
            assertEquals(c[3], toast());
        }
    }

    @Test
    public void aChangedEmailIsCheckedFirstAndATakenOneRefused() throws Exception {
        // A changed address first asks for confirmation. After YES, the server reports this
        // address as taken, and OKAY puts the old address back in both the form and the backend.
        type(edit, R.id.et_editprofile_emailaddress, "ben@example.com");
        click(edit, R.id.bt_editprofile_submit);
        clickText(dialog(), "YES");
        waitFor("taken", () -> withText(dialog().getWindow().getDecorView(), "OKAY") != null);
        clickText(dialog(), "OKAY");
        assertEquals("ada@example.com", field(R.id.et_editprofile_emailaddress).getText().toString());
        assertEquals("ada@example.com", backend.member("1").getString("emailaddress"));

        // An address no one else holds passes the same flow and is saved.
        type(edit, R.id.et_editprofile_emailaddress, "ada.moss@example.com");
        click(edit, R.id.bt_editprofile_submit);
        clickText(dialog(), "YES");
        waitForToast("Update Successful");
        assertEquals("ada.moss@example.com", backend.member("1").getString("emailaddress"));
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheCurrentPassword() throws Exception {
        click(edit, R.id.bt_editprofile_changepassword);
        Dialog dialog = dialogWith(R.id.et_changepassword_current);
        // Each row gives the current, new and retyped password and the expected toast; all of
        // these are refused before any request is sent.
        String[][] cases = {
                {"", "comet12", "comet12", "Current password is required"},
                {"sunrise7", "", "comet12", "New password is required"},
                {"sunrise7", "comet12", "", "Must re-type password for confirmation"},
                {"sunrise7", "comet12", "comet13", "Password don't match. Please confirm"},
        };
        for (String[] c : cases) {
            ((EditText) dialog.findViewById(R.id.et_changepassword_current)).setText(c[0]);
            ((EditText) dialog.findViewById(R.id.et_changepassword_new)).setText(c[1]);
            ((EditText) dialog.findViewById(R.id.et_changepassword_renew)).setText(c[2]);
            dialog.findViewById(R.id.bt_changepassword_submit).performClick();
            assertEquals(c[3], toast());
        }
        ((EditText) dialog.findViewById(R.id.et_changepassword_current)).setText("sunset7");
        ((EditText) dialog.findViewById(R.id.et_changepassword_renew)).setText("comet12");
        // The new field still holds "comet12" from the last row and now matches the retype, so
        // only the wrong current password is left for the server to refuse.
        dialog.findViewById(R.id.bt_changepassword_submit).performClick();
        waitForToast("Current password is not correct");

        ((EditText) dialog.findViewById(R.id.et_changepassword_current)).setText("sunrise7");
        ((EditText) dialog.findViewById(R.id.et_changepassword_new)).setText("abc");
        ((EditText) dialog.findViewById(R.id.et_changepassword_renew)).setText("abc");
        // The server refuses a 3-character password. The dialog stays open and the stored password
        // is unchanged.
        dialog.findViewById(R.id.bt_changepassword_submit).performClick();
        waitForToast("A password needs at least 6 characters.");
        assertTrue("a refused password keeps the dialog open", dialog.isShowing());
        assertEquals("sunrise7", memberValue("1", "password"));

        ((EditText) dialog.findViewById(R.id.et_changepassword_new)).setText("comet12");
        ((EditText) dialog.findViewById(R.id.et_changepassword_renew)).setText("comet12");
        dialog.findViewById(R.id.bt_changepassword_submit).performClick();
        waitForToast("You're password has been updated");
        assertFalse(dialog.isShowing());
        // The stored value is polled because the backend may record the change after the toast
        // appears.
        waitFor("new password stored", () -> memberValue("1", "password").equals("comet12"));
    }
}
