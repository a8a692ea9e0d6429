package com.pelrevex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrevex.backend.Backend;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in for each test and drives the app's screens as a person does. */
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        CustomFunctions.url = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A value the backend stand-in holds for a member. */
    protected String memberValue(String id, String key) {
        try {
            return backend.member(id).optString(key);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as replies arrive from the backend. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what + " (last toast: " + toast() + ")", condition.getAsBoolean());
    }

    /** Volley's network threads alive now: a request queue starts four and never stops them. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog shown that holds a view with this id. */
    protected static Dialog dialogWith(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The view under root whose text is exactly text, or null. */
    protected static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays a view out at a large size, so a RecyclerView binds all its rows. */
    protected static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    /** The row of a list that shows this text. */
    protected static View row(View list, String text) {
        View view = withText(layout(list), text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    protected static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected static void clickText(Dialog dialog, String text) {
        withText(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher screen and accepts the licence agreement through its dialog, if shown. */
    protected static LoginActivity acceptAgreement(Intent intent) throws InterruptedException {
        ShadowDialog.reset();
        LoginActivity login = start(LoginActivity.class, intent);
        Dialog eula = dialogWith(R.id.tv_eula_text);
        if (eula != null) {
            waitFor("agreement text", () -> ((TextView) eula.findViewById(R.id.tv_eula_text)).getText().length() > 0);
            eula.findViewById(R.id.bt_eula_accept).performClick();
        }
        return login;
    }

    /** Types the e-mail address and password into the sign-in screen and taps Sign In. */
    protected static LoginActivity trySignIn(String email, String password) throws InterruptedException {
        grantLocation();
        LoginActivity login = acceptAgreement(null);
        type(login, R.id.et_login_emailaddress, email);
        type(login, R.id.et_login_password, password);
        click(login, R.id.bt_login_signin);
        return login;
    }

    /** Signs in and returns the intent the sign-in screen starts. */
    protected static Intent signIn(String email, String password) throws InterruptedException {
        LoginActivity login = trySignIn(email, password);
        waitFor("signed in", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Starts the launcher screen with a notification's extras and returns what it starts. */
    protected static Intent route(String... extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        LoginActivity login = acceptAgreement(intent);
        waitFor("route", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
