/*
 * Waits for the agreement dialog's text before printing so the output includes it, then prints the
 * screen and every dialog Robolectric has shown, each under a line starting with ==.
 */
package com.pelrevex.app;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches the manifest's launcher screen against the backend
 * stand-in, as the app's host does, and prints the texts the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        Dialog eula = dialogWith(R.id.tv_eula_text);
        waitFor("agreement text", () -> ((TextView) eula.findViewById(R.id.tv_eula_text)).getText().length() > 0);
        System.out.println("== " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth first. An invisible or gone view is skipped together with all its
     * children. A TextView with empty text prints its hint in brackets, which gives [null] when
     * there is no hint either.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
