/*
 * Robolectric tests for the video post screen, run against the backend whose state the tests read
 * and edit through backend.state. Setup signs in and opens the screen from the intent route builds
 * for a postvidtrend action on board 2. It then waits until the reply list holds two rows, the
 * baseline every test counts from. Tests drive the screen through helpers inherited from AppTest
 * and check what the screen shows, which toasts and dialogs appear, and what the backend stores.
 * Several tests change backend rows or stop the server partway through to force refusals and
 * failures.
 */
package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PostVidTrendActivityTest extends AppTest {
    /**
     * Kept so the refresh test can take the screen through pause, stop and destroy; setup() has
     * already taken it through create, start and resume.
     */
    private ActivityController<PostVidTrendActivity> screen;
    private PostVidTrendActivity video;
    private RecyclerView replies;

    @Before
    public void openVideo() throws Exception {
        signIn("ada@example.com", "sunrise7");
        // The intent comes from route, so the screen opens with the same extras the app's own
        // routing produces for this action, with board and member ids as strings.
        screen = Robolectric.buildActivity(PostVidTrendActivity.class, route("action", "postvidtrend", "board_id", "2", "member_id", "2")).setup();
        video = screen.get();
        replies = video.findViewById(R.id.rv_posttrend_replypost);
        // Replies arrive asynchronously, and later row counts such as three after one reply only
        // hold if this first load has finished.
        waitFor("replies", () -> replies.getAdapter().getItemCount() == 2);
    }

    /**
     * Types into the single-line reply box and presses post; the second test shows that a long
     * text opens a multi-line editor dialog instead.
     */
    private void reply(String text) {
        type(video, R.id.et_posttrend_post, text);
        click(video, R.id.bt_posttrend_mypost);
    }

    @Test
    public void showsTheVideoPostAndItsReplies() throws Exception {
        TextView title = video.findViewById(R.id.tv_posttrend_title);
        waitFor("title", () -> title.getText().toString().equals("Sunset over the harbor"));
        // The video's address is read through the view's Robolectric shadow, because nothing
        // actually plays in the test.
        assertEquals("https://www.board-host.example/vidbox/harbor_sunset.mp4",
                shadowOf((VideoView) video.findViewById(R.id.vv_posttrend)).getVideoURIString());
        assertNotNull(withText(layout(replies), "Thanks! Taken from the end of the pier."));
    }

    @Test
    public void repliesArePostedAndARefusedReplyShowsTheRefusal() throws Exception {
        // The first reply is accepted: the toast and a third row show it was stored and the list
        // reloaded.
        reply("What a view from the pier!");
        waitForToast("Your reply has been posted.");
        waitFor("three replies", () -> replies.getAdapter().getItemCount() == 3);

        // Adds a block by member 2, the post owner named in the route extras, of member 1; the
        // backend checks blocks in both directions, so the next reply is refused.
        backend.state.getJSONArray("blocks").put(new JSONObject().put("member_id", "2").put("member_block_id", "1"));
        reply("Is this the east pier?");
        waitFor("error dialog", () -> dialogWith(R.id.tv_error_message) != null);
        assertEquals("You can't reply to this post.",
                ((TextView) dialogWith(R.id.tv_error_message).findViewById(R.id.tv_error_message)).getText().toString());
        // The refusal appears only in the error dialog, so the last toast is still the one from
        // the accepted reply.
        assertEquals("Your reply has been posted.", toast());

        // Marking posts[1] unapproved makes the backend refuse further replies with the
        // closed-post message.
        backend.state.getJSONArray("posts").getJSONObject(1).put("approved", false);
        // A long text opens the multi-line editor dialog rather than sending at once; the text is
        // then swapped for a short one to trigger the length check.
        type(video, R.id.et_posttrend_post, PostTrendActivityTest.LONG_REPLY);
        Dialog editor = dialogWith(R.id.etml_posttrend_reply);
        ((EditText) editor.findViewById(R.id.etml_posttrend_reply)).setText("Too short");
        editor.findViewById(R.id.btn_posttrend_reply).performClick();
        // A short text is refused on the device with a toast, and the dialog stays open with the
        // text kept.
        assertEquals("Please elborate more?", toast());
        assertTrue("the editor stays open with the text", editor.isShowing());
        ((EditText) editor.findViewById(R.id.etml_posttrend_reply)).setText(PostTrendActivityTest.LONG_REPLY);
        editor.findViewById(R.id.btn_posttrend_reply).performClick();
        waitForToast("This post is no longer open for replies.");
        // Neither refused reply added a row to the backend's replies table.
        assertEquals(5, backend.state.getJSONArray("replies").length());

        // With the server stopped the request fails, and the screen must report the error,
        // re-enable the post button and hide the progress bar so the reply can be sent again.
        backend.stop();
        reply("Is this the west pier?");
        waitFor("failed reply", () -> toast().contains("Error"));
        assertTrue("a failed reply can be posted again", video.findViewById(R.id.bt_posttrend_mypost).isEnabled());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.pb_posttrend).getVisibility());
    }

    @Test
    public void ownRepliesAreEditedAndRemovedAndOthersLiked() throws Exception {
        // Edit opens a dialog for the member's own reply; after saving, the new text must sit in
        // the list's first child, so the row was updated in place and not moved.
        row(replies, "Lovely colours in this one, thanks for sharing.").findViewById(R.id.bt_posttrend_imagerow_edit).performClick();
        Dialog editor = dialogWith(R.id.et_dialogpost_post);
        ((EditText) editor.findViewById(R.id.et_dialogpost_post)).setText("Lovely colours, thanks.");
        editor.findViewById(R.id.bt_dialogpost_post).performClick();
        waitForToast("Your post has been updated.");
        assertNotNull("the edited reply keeps its place", withText(layout(replies).getChildAt(0), "Lovely colours, thanks."));
        row(replies, "Lovely colours, thanks.").findViewById(R.id.bt_posttrend_imagerow_remove).performClick();
        // The removal is confirmed through the dialog's negative button, and idle() runs the work
        // that click queued before the toast is awaited.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        waitForToast("Your comment has been remove and added to archive.");
        // The reply is gone from the backend's table, not just hidden in the list.
        assertNull(backend.find("replies", "trend_id", "3"));

        // Another member's reply starts with the grey thumb; one click toggles the like on the
        // backend, and the icon turns blue once the answer arrives.
        ImageView like = row(replies, "Thanks! Taken from the end of the pier.").findViewById(R.id.iv_posttrend_imagerow_like);
        assertEquals(R.drawable.thumb_up_grey, drawableOf(like));
        like.performClick();
        waitFor("liked", () -> drawableOf(like) == R.drawable.thumb_up_blue);
    }

    @Test
    public void aReusedRowShowsTheControlsOfTheReplyItNowHolds() throws Exception {
        // Binds one holder twice, as RecyclerView does when it reuses a row: position 1, another
        // member's reply, hides edit; position 0, the member's own reply, must show edit and
        // remove again rather than keep what the previous binding set.
        RecyclerView.Adapter adapter = replies.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(replies, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.bt_posttrend_imagerow_edit).getVisibility());
        adapter.bindViewHolder(holder, 0);
        assertEquals("edit on own reply", View.VISIBLE, holder.itemView.findViewById(R.id.bt_posttrend_imagerow_edit).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.bt_posttrend_imagerow_remove).getVisibility());
    }

    @Test
    public void bellReportAndBlock() throws Exception {
        // The bell shows the mute state the backend returns; black after one click means the post
        // is now muted.
        ImageView bell = video.findViewById(R.id.iv_posttrend_notif);
        bell.performClick();
        waitFor("muted", () -> drawableOf(bell) == R.drawable.notificationbell_black);

        click(video, R.id.bt_posttrend_report);
        clickText(dialog(), "It's Spam");
        // After reporting, the button is disabled and the backend's first report row holds reason
        // code "0" for the spam choice.
        waitFor("reported", () -> !video.findViewById(R.id.bt_posttrend_report).isEnabled());
        assertEquals("0", backend.state.getJSONArray("reports").getJSONObject(0).getString("reason"));

        // Waits until the post owner's name is shown, so the owner's details have loaded before
        // block is pressed.
        waitFor("post owner", () -> ((TextView) video.findViewById(R.id.tv_postmember)).getText().length() > 0);
        click(video, R.id.bt_posttrend_block);
        clickText(dialog(), "BLOCK");
        // Confirming the block sends the member to MainActivity, and the backend's new block row
        // names member 2, the post owner.
        assertEquals(MainActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        waitFor("blocked", () -> backend.state.toString().contains("\"member_block_id\":\"2\""));
        // Moving the main looper on 30 seconds fires the periodic reply refresh; the backend now
        // leaves out the blocked member's reply, so one row remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor("Ben's reply hidden", () -> replies.getAdapter().getItemCount() == 1);
    }

    @Test
    public void repliesAreRefreshedEvery30SecondsOnTheAppsOneRequestQueue() throws Exception {
        // Thread count before any refresh; the same count afterwards shows the refresh used the
        // app's existing request queue and did not start a new one with its own threads.
        long threads = volleyThreads();
        // A reply added straight into backend state appears only when the screen next fetches the
        // list.
        backend.state.getJSONArray("replies").put(new JSONObject().put("trend_id", "9").put("board_id", "2")
                .put("member_id", "4").put("post", "The pier is closed for repairs next week.").put("post_datetime", "2026-12-12 08:00:00"));
        // After 29 seconds no refresh has run and the list still has two rows; one more second
        // reaches the 30-second interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        waitFor("no refresh yet", () -> true);
        assertEquals(2, replies.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("refreshed", () -> replies.getAdapter().getItemCount() == 3);
        assertNotEquals(null, withText(layout(replies), "The pier is closed for repairs next week."));
        assertEquals(threads, volleyThreads());

        // A refresh and a reload in flight together show each reply once.
        video.getRefeshPostData();
        video.getPostData();
        waitFor("both reloads", () -> video.findViewById(R.id.pb_posttrend).getVisibility() == View.INVISIBLE);
        // The sleep lets the later of the two responses reach the main thread, and idle() delivers
        // it, so a duplicated reply would push the count above three.
        Thread.sleep(500);
        idle();
        assertEquals(3, replies.getAdapter().getItemCount());

        // Leaving the screen stops the refresh.
        screen.pause().stop().destroy();
        backend.state.getJSONArray("replies").put(new JSONObject().put("trend_id", "10").put("board_id", "2")
                .put("member_id", "4").put("post", "It opens again on Monday.").put("post_datetime", "2026-12-12 09:00:00"));
        // A new board-2 reply is waiting, so the count would rise to four if a refresh still ran
        // after this full 30-second interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        idle();
        assertEquals(3, replies.getAdapter().getItemCount());
    }
}
