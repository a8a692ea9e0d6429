package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void agreementTextComesFromTheBackendAndAcceptIsStored() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        Dialog eula = dialogWith(R.id.tv_eula_text);
        TextView text = eula.findViewById(R.id.tv_eula_text);
        waitFor("agreement text", () -> text.getText().toString().contains("Be kind to other members"));
        clickText(eula, "Accept");
        assertTrue(!eula.isShowing());
        Profile profile = new Profile(login).open();
        assertEquals("true", profile.returnkeyvalue("eula_accept"));
        profile.close();
    }
}
