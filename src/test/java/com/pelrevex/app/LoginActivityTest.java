/*
 * Drives the sign-in screen under Robolectric against the shared test backend. It checks the
 * agreement dialog, the location permission prompt, the field validation toasts, backend refusals,
 * and the help menu's reset and support paths. Most tests reach the form through acceptAgreement
 * or trySignIn from the base class. They then assert on dialogs, toasts, started intents, or
 * values persisted in Profile. The stored helper reopens Profile on each call, so assertions read
 * what the activity actually wrote.
 */
package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    /**
     * Opens a fresh Profile on the application context, reads one key and closes it again. Callers
     * compare against the string forms the activity writes, such as "true" or "1", not booleans or
     * numbers.
     */
    private static String stored(String key) {
        Profile profile = new Profile(RuntimeEnvironment.getApplication()).open();
        String value = profile.returnkeyvalue(key);
        profile.close();
        return value;
    }

    @Test
    public void agreementTextComesFromTheBackendAndAcceptIsStored() throws Exception {
        // Starting without an intent shows the agreement dialog first. The text inside it arrives
        // asynchronously, hence the wait before pressing Accept.
        start(LoginActivity.class, null);
        Dialog eula = dialogWith(R.id.tv_eula_text);
        TextView text = eula.findViewById(R.id.tv_eula_text);
        waitFor("agreement text", () -> text.getText().toString().contains("Be kind to other members"));
        clickText(eula, "Accept");
        assertFalse(eula.isShowing());
        assertEquals("true", stored("eula_accept"));

        // A second start after accepting must skip the dialog, so dialogWith finds nothing this
        // time.
        acceptAgreement(null);
        assertNull("no second agreement", dialogWith(R.id.tv_eula_text));
    }

    @Test
    public void declineClosesTheScreen() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        clickText(dialogWith(R.id.tv_eula_text), "Decline");
        assertTrue(login.isFinishing());
        // Declining still writes the flag, as "false", rather than leaving the key unset.
        assertEquals("false", stored("eula_accept"));
    }

    @Test
    public void withoutTheLocationPermissionADialogAsksForIt() throws Exception {
        LoginActivity login = acceptAgreement(null);
        clickText(dialogWith(R.id.bt_dialog_request_location), "Allow Location");
        // The permission request is checked through the shadow: code 22 and fine location as the
        // first permission asked for.
        assertEquals(22, shadowOf(login).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow still has not granted the permission, so a sign-in attempt must reopen the
        // location dialog instead of going on to sign in.
        type(login, R.id.et_login_emailaddress, "ada@example.com");
        type(login, R.id.et_login_password, "sunrise7");
        click(login, R.id.bt_login_signin);
        assertTrue("asked again instead of signing in", dialog().isShowing() && dialog().findViewById(R.id.bt_dialog_request_location) != null);
    }

    @Test
    public void signInSendsTheLastKnownPosition() throws Exception {
        // Permission is granted before the simulated GPS fix so that the activity can read a last
        // known position. The coordinates then show up as strings on member 1 in the backend.
        grantLocation();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        signIn("ada@example.com", "sunrise7");
        assertEquals("52.5", backend.member("1").getString("latitude"));
        assertEquals("13.25", backend.member("1").getString("longitude"));
    }

    @Test
    public void signInStoresTheMemberAndOpensTheMainScreen() throws Exception {
        // signIn returns the intent that opened the main screen. The checks cover the first-name
        // extra and the Profile keys for member id, session, profile level and login count, which
        // is "1" after a first sign-in.
        Intent main = signIn("ada@example.com", "sunrise7");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Ada", main.getStringExtra("firstname"));
        assertEquals("1", stored("member_id"));
        assertEquals(backend.member("1").getString("session"), stored("session_id"));
        assertEquals("2", stored("profile_level"));
        assertEquals("1", stored("logincount"));
    }

    @Test
    public void fieldChecksShowTheirToasts() throws Exception {
        // Each row holds an email, a password and the expected toast. Every case must stop with
        // that toast and start no activity.
        String[][] cases = {
                {"", "", "Email Address and Password Required"},
                {"", "sunrise7", "Email Address Required"},
                {"ada.example.com", "sunrise7", "Email Address is Invalid"},
                {"ada@example.com", "", "Password Required"},
        };
        for (String[] c : cases) {
            // A new screen comes from trySignIn for each case, and getNextStartedActivity is read
            // from that same screen.
            LoginActivity login = trySignIn(c[0], c[1]);
            assertEquals(c[2], toast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void wrongPasswordIsRefusedWithCode1() throws Exception {
        // The refusal comes back asynchronously, so the toast is awaited. The password box must
        // then be emptied and no screen started.
        LoginActivity login = trySignIn("ada@example.com", "sunset7");
        waitForToast("Email address or password is incorrect.");
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void suspendedMemberGetsTheErrorDialog() throws Exception {
        // A suspended member's refusal opens a dialog with an error text view rather than a toast.
        // Only the word "suspended" is checked, so the wording around it can change.
        trySignIn("dee@example.com", "canyon5");
        waitFor("error dialog", () -> dialogWith(R.id.tv_error_message) != null);
        TextView message = dialogWith(R.id.tv_error_message).findViewById(R.id.tv_error_message);
        assertTrue(message.getText().toString().contains("suspended"));
    }

    @Test
    public void unverifiedMemberCanResendTheVerificationMail() throws Exception {
        // An unverified member gets a dialog with a RESEND button. Pressing it must put one verify
        // mail to that address at the head of the backend outbox.
        trySignIn("cy@example.com", "meadow9");
        waitFor("verification dialog", () -> withText(dialog().getWindow().getDecorView(), "RESEND") != null);
        clickText(dialog(), "RESEND");
        waitForToast("Email successfuly sent");
        assertEquals("cy@example.com", backend.state.getJSONArray("outbox").getJSONObject(0).getString("to"));
        assertEquals("verify", backend.state.getJSONArray("outbox").getJSONObject(0).getString("kind"));
    }

    /**
     * Walks the help menu: the first list item opens the reset dialog, whose custom view is an
     * EditText for the address, and the positive button submits it. Returns that reset dialog to
     * the caller.
     */
    private AlertDialog requestReset(String email) throws Exception {
        LoginActivity login = acceptAgreement(null);
        click(login, R.id.bt_login_help);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reset).getView()).setText(email);
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return reset;
    }

    @Test
    public void forgotPasswordMailsAKnownAddressAndRefusesAnUnknownOne() throws Exception {
        // A known address leads to the Forgot Password dialog and one outbox entry. An unknown
        // address yields a toast and leaves the outbox at that one entry.
        requestReset("ben@example.com");
        waitFor("reset sent", () -> withText(dialog().getWindow().getDecorView(), "Forgot Password") != null);
        assertEquals("ben@example.com", backend.state.getJSONArray("outbox").getJSONObject(0).getString("to"));

        requestReset("nobody@example.com");
        waitForToast("No account was found with that email address.");
        assertEquals(1, backend.state.getJSONArray("outbox").length());
    }

    @Test
    public void otherHelpOpensTheSupportPage() throws Exception {
        LoginActivity login = acceptAgreement(null);
        click(login, R.id.bt_login_help);
        // The second help item opens no dialog; it starts a VIEW intent for the support page
        // directly.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent support = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https://www.backend.example/support/open.php", support.getDataString());
    }
}
