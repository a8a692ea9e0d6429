/*
 * Tests the sign-up screen against the backend. Each test reaches the screen from the login screen
 * after accepting the agreement, fills in the four fields and submits. It then checks which screen
 * the app opens, the toast it shows, and the number of members the backend holds.
 */
package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest extends AppTest {

    private SignupActivity openSignup() throws Exception {
        LoginActivity login = acceptAgreement(null);
        click(login, R.id.bt_login_signup);
        // Pressing sign-up finishes the login screen, so the sign-up screen is started from the
        // intent the login screen fired.
        assertTrue(login.isFinishing());
        return start(SignupActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /**
     * Retypes all four fields on each call, so one screen can run several cases in a row without
     * input from an earlier case carrying over.
     */
    private static void fill(SignupActivity signup, String firstname, String lastname, String email, String password) {
        type(signup, R.id.et_signup_firstname, firstname);
        type(signup, R.id.et_signup_lastname, lastname);
        type(signup, R.id.et_signup_emailaddress, email);
        type(signup, R.id.et_signup_password, password);
        click(signup, R.id.bt_signup_submit);
    }

    @Test
    public void newMemberSignsUpThenSignsIn() throws Exception {
        SignupActivity signup = openSignup();
        fill(signup, "Eve", "Hart", "eve@example.com", "lantern3");
        // Success returns to the login screen; the new account can then sign in straight away, and
        // its first name reaches MainActivity as an extra.
        waitFor("back to sign-in", () -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());

        Intent main = signIn("eve@example.com", "lantern3");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Eve", main.getStringExtra("firstname"));
    }

    @Test
    public void takenEmailIsRefused() throws Exception {
        SignupActivity signup = openSignup();
        fill(signup, "Ben", "Other", "ben@example.com", "pier11");
        waitForToast("The email address ben@example.com is already taken.");
        // Four is the number of seeded members, so the refused sign-up added no row.
        assertEquals(4, backend.state.getJSONArray("members").length());
    }

    @Test
    public void fieldChecksShowTheirToasts() throws Exception {
        SignupActivity signup = openSignup();
        // Each case empties or spoils one field and names the toast it expects; eve.example.com is
        // the malformed address.
        String[][] cases = {
                {"", "Hart", "eve@example.com", "lantern3", "First Name Required"},
                {"Eve", "", "eve@example.com", "lantern3", "Last Name Required"},
                {"Eve", "Hart", "", "lantern3", "Email Address Required"},
                {"Eve", "Hart", "eve.example.com", "lantern3", "Email Address is Invalid"},
                {"Eve", "Hart", "eve@example.com", "", "Password Required"},
        };
        for (String[] c : cases) {
            fill(signup, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], toast());
        }
        // None of the five submissions added a member; the table still holds its four seeded rows.
        assertEquals(4, backend.state.getJSONArray("members").length());
    }
}
