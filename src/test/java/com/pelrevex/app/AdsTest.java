/*
 * Checks that post screens show a banner with the configured ad unit and create an interstitial
 * only on some login counts. The 8th and 80th logins get one; the 9th and 88th do not. The test
 * signs in once, then for each case sets the stored count one below the target and opens the
 * screen through a notification route.
 */
package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTest {

    /** Sets the stored login count, then opens a post screen through its route, which counts one more. */
    private <T extends Activity> T openAtLogin(int count, Class<T> screen, String action, String boardId) throws Exception {
        Profile profile = new Profile(RuntimeEnvironment.getApplication()).open();
        // The count is stored as text, one below the target, so the route's own increment lands
        // exactly on count.
        profile.update("logincount", String.valueOf(count - 1));
        profile.close();
        // The extras name the route action, the board, and member 2.
        return start(screen, route("action", action, "board_id", boardId, "member_id", "2"));
    }

    @Test
    public void bannersLoadAndAnInterstitialComesOnEveryEighthLoginUpTo80() throws Exception {
        signIn("ada@example.com", "sunrise7");
        PostTrendActivity post = openAtLogin(8, PostTrendActivity.class, "posttrend", "1");
        assertNotNull(ReflectionHelpers.getField(post, "mInterstitialAd"));
        // The banner's ad unit must be exactly this configured string.
        assertEquals("ca-app-pub-0000000000000000/0000000000", ((AdView) post.findViewById(R.id.ptadmobview)).getAdUnitId());
        assertFalse(post.isFinishing());

        // At 9, which is not a multiple of 8, no interstitial is made.
        assertNull(ReflectionHelpers.getField(openAtLogin(9, PostTrendActivity.class, "posttrend", "1"), "mInterstitialAd"));
        PostVidTrendActivity video = openAtLogin(80, PostVidTrendActivity.class, "postvidtrend", "2");
        assertNotNull(ReflectionHelpers.getField(video, "mInterstitialAd"));
        assertFalse(video.isFinishing());
        // At 88, a multiple of 8 above 80, none is made either, which shows the rule stops at 80.
        assertNull(ReflectionHelpers.getField(openAtLogin(88, PostVidTrendActivity.class, "postvidtrend", "2"), "mInterstitialAd"));
    }
}
