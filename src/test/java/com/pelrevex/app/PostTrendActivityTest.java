/*
 * Opens a post thread as a signed-in member before every test. It checks the header, the replies,
 * reply posting with its length rules, likes, edits, removal, the notification bell, report, block
 * and the first-time help dialogs. open restarts the screen from a posttrend route and waits until
 * replies load, so tests call it again to see state persisted in the backend or Profile.
 * Assertions mostly read backend.state arrays, or drawables and visibility on reply rows.
 */
package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PostTrendActivityTest extends AppTest {
    /**
     * Longer than 80 characters, so typing it moves the text from the inline box into the editor
     * dialog.
     */
    static final String LONG_REPLY = "We went last year and the sky was perfectly clear after midnight, "
            + "so bring a warm coat and a flask of tea.";
    /**
     * Replaced on each open call; text, stored and reply always act on the latest screen.
     */
    private PostTrendActivity post;
    private RecyclerView replies;

    @Before
    public void openPost() throws Exception {
        signIn("ada@example.com", "sunrise7");
        open();
    }

    private void open() throws Exception {
        // Routes to board 1's post by member 2. Waiting for a non-empty adapter keeps the tests
        // from racing the reply load.
        post = start(PostTrendActivity.class, route("action", "posttrend", "board_id", "1", "member_id", "2"));
        replies = post.findViewById(R.id.rv_posttrend_replypost);
        waitFor("replies", () -> replies.getAdapter().getItemCount() > 0);
    }

    private TextView text(int id) {
        return post.findViewById(id);
    }

    /**
     * Opens Profile on the post screen, reads one key and closes it.
     */
    private String stored(String key) {
        Profile profile = new Profile(post).open();
        String value = profile.returnkeyvalue(key);
        profile.close();
        return value;
    }

    /**
     * Types into the inline box and then presses the post button.
     */
    private void reply(String text) {
        type(post, R.id.et_posttrend_post, text);
        click(post, R.id.bt_posttrend_mypost);
    }

    @Test
    public void showsThePostAndItsReplies() throws Exception {
        // The post text loads separately from the replies, so it is awaited before the author,
        // zodiac and member-since lines are checked. The lake-shore reply row shows a like count
        // of 2.
        waitFor("post", () -> text(R.id.tv_posttrend_post).getText().toString().contains("meteor shower"));
        assertEquals("Ben", text(R.id.tv_postmember).getText().toString());
        assertEquals("Zodiac: Pisces", text(R.id.tv_posttrend_zodiac).getText().toString());
        assertEquals("Member Since: 2020-07-15", text(R.id.tv_posttrned_membersin).getText().toString());
        assertEquals(2, replies.getAdapter().getItemCount());
        assertNotNull(withText(row(replies, "The lake shore works too if the sky is clear."), "2"));
    }

    @Test
    public void aShortReplyIsPostedAndTheListReloads() throws Exception {
        reply("Count me in for Friday night!");
        waitForToast("Your reply has been posted.");
        waitFor("three replies", () -> replies.getAdapter().getItemCount() == 3);
        // The new reply is stored with trend_id 5, after the four replies the backend starts with.
        assertEquals("Count me in for Friday night!", backend.find("replies", "trend_id", "5").getString("post"));

        // With the backend stopped, the second attempt fails. The post button must be enabled
        // again and the progress bar hidden so that the member can retry.
        backend.stop();
        reply("Count me in for Saturday too!");
        waitFor("failed reply", () -> toast().contains("Error"));
        assertTrue("a failed reply can be posted again", post.findViewById(R.id.bt_posttrend_mypost).isEnabled());
        assertEquals(View.INVISIBLE, post.findViewById(R.id.pb_posttrend).getVisibility());
    }

    @Test
    public void aReplyOver80CharactersMovesToTheEditorDialog() throws Exception {
        type(post, R.id.et_posttrend_post, LONG_REPLY);
        Dialog editor = dialogWith(R.id.etml_posttrend_reply);
        assertEquals(LONG_REPLY, ((EditText) editor.findViewById(R.id.etml_posttrend_reply)).getText().toString());
        // Submitting from the editor posts the full long text unchanged.
        editor.findViewById(R.id.btn_posttrend_reply).performClick();
        waitForToast("Your reply has been posted.");
        assertEquals(LONG_REPLY, backend.find("replies", "trend_id", "5").getString("post"));
    }

    @Test
    public void replyLengthChecks() throws Exception {
        // Empty and too-short texts are refused with toasts. An over-long text in the editor is
        // refused too, and the editor stays open. The replies array keeps its original four
        // entries throughout.
        reply("");
        assertEquals("You must write something to add post.", toast());
        reply("Too short");
        assertEquals("Please elborate more?", toast());
        type(post, R.id.et_posttrend_post, LONG_REPLY);
        Dialog editor = dialogWith(R.id.etml_posttrend_reply);
        ((EditText) editor.findViewById(R.id.etml_posttrend_reply)).setText(new String(new char[1501]).replace('\0', 'a'));
        editor.findViewById(R.id.btn_posttrend_reply).performClick();
        assertEquals("That's alot.... No more than 1500 characters please", toast());
        assertTrue("the editor stays open with the text", editor.isShowing());
        assertEquals(4, backend.state.getJSONArray("replies").length());
    }

    @Test
    public void likeTogglesOnAnotherMembersReplyOnTheAppsOneRequestQueue() throws Exception {
        // Counts Volley threads before the clicks. The count must be unchanged after two toggles,
        // which shows that likes reuse one request queue.
        long threads = volleyThreads();
        // The other member's reply starts liked (blue). One click unlikes it, leaving one like in
        // the backend, and a second click likes it again.
        ImageView like = row(replies, "The lake shore works too if the sky is clear.").findViewById(R.id.iv_posttrend_imagerow_like);
        assertEquals(R.drawable.thumb_up_blue, drawableOf(like));
        like.performClick();
        waitFor("unliked", () -> drawableOf(like) == R.drawable.thumb_up_grey);
        assertEquals(1, backend.state.getJSONArray("likes").length());
        like.performClick();
        waitFor("liked", () -> drawableOf(like) == R.drawable.thumb_up_blue);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void editingOwnReplyShowsTheNewText() throws Exception {
        // Edits the signed-in member's own reply, which sits first in the list.
        row(replies, "The hill behind the old observatory, away from the lights.").findViewById(R.id.bt_posttrend_imagerow_edit).performClick();
        Dialog editor = dialogWith(R.id.et_dialogpost_post);
        ((EditText) editor.findViewById(R.id.et_dialogpost_post)).setText("The hill behind the observatory.");
        editor.findViewById(R.id.bt_dialogpost_post).performClick();
        waitForToast("Your post has been updated.");
        // The edited text must appear in the first child after layout, so the update replaces the
        // row in place.
        assertNotNull("the edited reply keeps its place", withText(layout(replies).getChildAt(0), "The hill behind the observatory."));
        assertEquals("The hill behind the observatory.", backend.find("replies", "trend_id", "1").getString("post"));
    }

    @Test
    public void removingOwnReply() throws Exception {
        // Remove is hidden on another member's reply.
        assertEquals("no remove on another's reply", View.GONE,
                row(replies, "The lake shore works too if the sky is clear.").findViewById(R.id.bt_posttrend_imagerow_remove).getVisibility());
        row(replies, "The hill behind the old observatory, away from the lights.").findViewById(R.id.bt_posttrend_imagerow_remove).performClick();
        // The negative button confirms removal here; idle runs the queued work before the toast
        // wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        waitForToast("Your comment has been remove and added to archive.");
        assertNull(backend.find("replies", "trend_id", "1"));
        assertEquals(1, replies.getAdapter().getItemCount());
    }

    @Test
    public void removingTakesOutTheReplyAskedForWhenItsRowWasReusedMeanwhile() throws Exception {
        // Starts removing the member's own reply, then rebinds its holder to position 1 before the
        // backend answers. The reply that leaves the list must be the one asked for, so the
        // lake-shore reply stays.
        RecyclerView.ViewHolder own = replies.findContainingViewHolder(row(replies, "The hill behind the old observatory, away from the lights."));
        own.itemView.findViewById(R.id.bt_posttrend_imagerow_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        replies.getAdapter().bindViewHolder(own, 1);
        waitForToast("Your comment has been remove and added to archive.");
        assertEquals(1, replies.getAdapter().getItemCount());
        assertNotNull(withText(layout(replies), "The lake shore works too if the sky is clear."));
    }

    @Test
    public void aReusedRowShowsTheControlsAndLikesOfTheReplyItNowHolds() throws Exception {
        RecyclerView.Adapter adapter = replies.getAdapter();
        // Rebinds one fresh holder from the own reply to another member's and back. This checks
        // that like, edit and remove visibility and the like count are set on each bind and not
        // left over from the last one.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(replies, 0);
        View row = holder.itemView;
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("like on another's reply", View.VISIBLE, row.findViewById(R.id.iv_posttrend_imagerow_like).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.bt_posttrend_imagerow_edit).getVisibility());
        adapter.bindViewHolder(holder, 0);
        assertEquals("edit on own reply", View.VISIBLE, row.findViewById(R.id.bt_posttrend_imagerow_edit).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.bt_posttrend_imagerow_remove).getVisibility());
        // An own reply with no likes shows an empty count, not "0".
        assertEquals("no likes", "", ((TextView) row.findViewById(R.id.tv_posttrend_imagerow_likecount)).getText().toString());
    }

    @Test
    public void bellShowsItsStateAndToggles() throws Exception {
        // Tapping the bell mutes: black icon and one mute entry. Reopening must load the muted
        // state, and a further tap unmutes with a toast, a blue icon and no mute entries.
        ImageView bell = post.findViewById(R.id.iv_posttrend_notif);
        bell.performClick();
        waitFor("muted", () -> drawableOf(bell) == R.drawable.notificationbell_black);
        assertEquals(1, backend.state.getJSONArray("mutes").length());

        open();
        ImageView reopened = post.findViewById(R.id.iv_posttrend_notif);
        waitFor("muted state", () -> drawableOf(reopened) == R.drawable.notificationbell_black);
        reopened.performClick();
        waitForToast("Notifications have been turned on for this post");
        assertEquals(R.drawable.notificationbell_blue, drawableOf(reopened));
        assertEquals(0, backend.state.getJSONArray("mutes").length());
    }

    @Test
    public void reportIsSubmittedAndKeptDisabled() throws Exception {
        // Choosing the inappropriate reason stores reason "1", shows the Report dialog and
        // disables the button. Reopening the screen keeps the button disabled.
        click(post, R.id.bt_posttrend_report);
        clickText(dialog(), "It's inappropriate");
        waitFor("thanks", () -> withText(dialog().getWindow().getDecorView(), "Report") != null
                && withText(dialog().getWindow().getDecorView(), "OKAY") != null && !post.findViewById(R.id.bt_posttrend_report).isEnabled());
        assertEquals("1", backend.state.getJSONArray("reports").getJSONObject(0).getString("reason"));

        open();
        waitFor("reported state", () -> !post.findViewById(R.id.bt_posttrend_report).isEnabled());
    }

    @Test
    public void blockingThePostsOwnerReturnsToTheMainScreen() throws Exception {
        // Makes member 1, the signed-in member, the post's owner. Blocking then returns to the
        // main screen with the can't-be-blocked toast. With member 2 as owner again, blocking
        // records a member_block_id of "2".
        backend.find("posts", "board_id", "1").put("member_id", "1");
        open();
        waitFor("own post", () -> text(R.id.tv_postmember).getText().toString().equals("Ada"));
        click(post, R.id.bt_posttrend_block);
        clickText(dialog(), "BLOCK");
        assertEquals(MainActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        waitForToast("This member can't be blocked.");

        backend.find("posts", "board_id", "1").put("member_id", "2");
        open();
        waitFor("post", () -> text(R.id.tv_postmember).getText().length() > 0);
        click(post, R.id.bt_posttrend_block);
        clickText(dialog(), "BLOCK");
        Intent main = shadowOf(post).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        waitFor("blocked", () -> backend.state.toString().contains("\"member_block_id\":\"2\""));
    }

    @Test
    public void firstTimeHelpDialogsShowOnce() throws Exception {
        // Dismissing the first-time thread help writes fttrend as "1", and it is not shown after
        // reopening. The first reply then shows the mention help, and dismissing it writes
        // ftmention.
        clickText(dialogWith(R.id.bt_dialog_trendhelp_gotit), "Got It");
        assertEquals("1", stored("fttrend"));

        open();
        assertNull(dialogWith(R.id.bt_dialog_trendhelp_gotit));
        reply("Count me in for Friday night!");
        waitFor("tag help", () -> dialogWith(R.id.bt_dialog_trendaliashelp_gotit) != null);
        clickText(dialogWith(R.id.bt_dialog_trendaliashelp_gotit), "Got It");
        assertEquals("1", stored("ftmention"));
    }

    @Test
    public void backReturnsToTheMainScreen() throws Exception {
        // Back starts the main screen and passes the member's first name as an extra.
        post.onBackPressed();
        Intent main = shadowOf(post).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Ada", main.getStringExtra("firstname"));
    }
}
