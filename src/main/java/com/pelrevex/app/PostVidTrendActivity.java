/*
 * Shows one video board post with its author's details and a list of text replies, and lets the
 * signed-in member reply, switch notifications for the post, report the post or block its author.
 * Every server call is a Volley POST to the same dashboard script, told apart by an execute_id
 * parameter, and each JSON answer is handled in a listener that updates views or fields. The
 * member_id and board_id fields, set early in onCreate, feed the parameters of most requests, and
 * postList is the one list the adapter renders and both reply loaders rebuild. A CountDownTimer
 * started at the end of onCreate is cancelled in onDestroy.
 */
package com.pelrevex.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the Profile key-value store holding fttrend, ftmention and logincount before this
 * screen opens, because onCreate reads all three before it wires up any views or requests.
 */
public class PostVidTrendActivity extends AppCompatActivity
{
    /**
     * Bell icon whose image reflects the server's notification setting: the blue drawable after a
     * status of "0" or a "removed" toggle, the black one after "1" or "add".
     */
    ImageView iv_posttrend_notificon;
    /**
     * member_id is the viewer's id and board_id the post being shown; both are set in onCreate and
     * sent with most requests. The other strings hold the post's details as returned by the
     * execute_id 36 request.
     */
    String trendpost, board_id, member_id, post_title, post_timestamp, post_owner, post_zodiac, post_createdate;
    /**
     * post_member_id is the post author's id, used to build the avatar file name and as the block
     * target. ftmention and fttrend are first-time flags read from Profile and compared against
     * "0" and "1".
     */
    String ftmention, post_member_id, fttrend;
    /**
     * Disabled and greyed once the server says this member already reported the post, or once a
     * new report succeeds.
     */
    Button bt_postreport;
    /**
     * One progress bar shared by the requests this screen sends; each response or error handler
     * decides for itself whether to hide it.
     */
    ProgressBar pbPostTrend;
    /**
     * Reopened for each read or write; several click handlers replace this field with a fresh
     * instance before opening it, and onBackPressed and the block handler read from whichever
     * instance is current.
     */
    Profile profile;
    /**
     * Parsed from the stored login count in onCreate; it decides whether an interstitial ad is
     * loaded, and the ad listener writes it back plus one.
     */
    Integer logincount;
    /**
     * Plays the post's video once the post details arrive; onBackPressed stops it.
     */
    VideoView vv_posttrend;
    /**
     * Held in a field so onDestroy can cancel it.
     */
    CountDownTimer countDownTimer;

    /**
     * The same list object is handed to the adapter, so the loaders change it in place and call
     * notifyDataSetChanged rather than assigning a new list, which the adapter would not see.
     */
    private List<ExpressionTrendPost> postList;
    private RecyclerView ptList;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private DividerItemDecoration dividerItemDecoration;

    /**
     * Created only when logincount is a multiple of 8 from 8 to 80; it stays null on every other
     * count, which is why the listener setup further down repeats the same test.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posttrend_vid);

        // These views are locals captured by the anonymous callbacks below, so only code written
        // inside onCreate can reach them; the text field in particular is read by both reply
        // paths.
        TextView                tv_postmember = findViewById(R.id.tv_postmember);
        TextView                tv_posttimestamp = findViewById(R.id.tv_posttrend_timestamp);
        TextView                tv_postzodiacsign = findViewById(R.id.tv_posttrend_zodiac);
        TextView                tv_postcreatedate = findViewById(R.id.tv_posttrned_membersin);
        TextView                tv_posttitle = findViewById(R.id.tv_posttrend_title);
        ImageView               iv_posttrend_avatar = findViewById(R.id.iv_posttrend_avatar);
        EditText                et_posttrend_post = findViewById(R.id.et_posttrend_post);
        Button                  bt_posttrend_mypost = findViewById(R.id.bt_posttrend_mypost);
        Button                  bt_posttrend_block = findViewById(R.id.bt_posttrend_block);
        // Kept as fields, unlike the locals above, because methods outside onCreate use them:
        // onBackPressed stops the video, report_state and submit_report grey the report button,
        // and the notification methods swap the bell image.
        vv_posttrend = findViewById(R.id.vv_posttrend);
        bt_postreport = findViewById(R.id.bt_posttrend_report);
        iv_posttrend_notificon = findViewById(R.id.iv_posttrend_notif);

        ptList = findViewById(R.id.rv_posttrend_replypost);
        pbPostTrend = findViewById(R.id.pb_posttrend);

        // Read first because the values are needed further down in onCreate and in later
        // callbacks: the ad test, the first-time help dialog and the tag help after a successful
        // reply.
        profile = new Profile(this);
        profile.open();
            fttrend = profile.returnkeyvalue("fttrend");
            ftmention = profile.returnkeyvalue("ftmention");
            // Integer.parseInt throws NumberFormatException if the stored value is null or not a
            // decimal integer, so the store must hold a numeric logincount before this screen
            // opens.
            logincount = Integer.parseInt(profile.returnkeyvalue("logincount"));
        profile.close();

        // The completion callback is empty, so nothing below waits for initialization to finish;
        // the banner request is built and sent straight after.
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
            }
        });

        // Banner ad requested on every open, whatever the login count.
        AdView mAdView = findViewById(R.id.ptadmobview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Interstitial ad only on every eighth login count, up to eighty
        if(logincount.equals(8) || logincount.equals(16) || logincount.equals(24) || logincount.equals(32) || logincount.equals(40) || logincount.equals(48) || logincount.equals(56) ||
                logincount.equals(64) || logincount.equals(72) || logincount.equals(80))
        {
            // A second initialization, this time with an app id string, done only on the
            // qualifying counts: 24 qualifies, while 25 or 88 do not. The interstitial starts
            // loading here and is shown from the listener attached near the end of onCreate.
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            AdRequest request = new AdRequest.Builder().build();
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.loadAd(request);
        }

        // Two ways to arrive: with the extra "action" set to true, both ids come from the intent;
        // otherwise the viewer's id comes from Profile and only board_id from the intent. With no
        // extras at all, both ids stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("action", false)) {
                board_id = getIntent().getStringExtra("board_id");
                member_id = getIntent().getStringExtra("member_id");
            } else {
                // A new Profile replaces the field here; that field is the one the later handlers
                // read from.
                profile = new Profile(this);
                profile.open();
                    member_id = profile.returnkeyvalue("member_id");
                    board_id = getIntent().getStringExtra("board_id");
                profile.close();
            }
        }

        // Long replies move to a dialog: once the inline field holds more than 80 characters, a
        // dialog with a larger text box opens, prefilled with what was typed so far.
        et_posttrend_post.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // 81 characters or more open the dialog, exactly 80 does not. afterTextChanged
                // runs after each change to the field, so the length is checked again on every
                // keystroke.
                if(editable.length() > 80)
                {
                    final Dialog dialog = new Dialog(PostVidTrendActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_posttrend_reply);

                    // The dialog is sized from the screen, not from its layout: on a 1080 by 2340
                    // pixel screen it is 972 by 1474 pixels, since 2340 times 0.63 is 1474.2 and
                    // the int cast cuts it to 1474.
                    int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
                    int height = (int)(getResources().getDisplayMetrics().heightPixels*0.63);

                    dialog.getWindow().setLayout(width, height);

                    final EditText post_reply = dialog.findViewById(R.id.etml_posttrend_reply);
                    // Copies the inline text so the member can carry on where they stopped; it is
                    // the dialog's box, not the inline field, whose text gets sent.
                    post_reply.setText(et_posttrend_post.getText().toString());

                    final Button dialogButton = dialog.findViewById(R.id.btn_posttrend_reply);

                    dialogButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The checks run in this order so that empty text gets its own message
                            // before the length tests: a 9-character reply is refused as too
                            // short, 10 to 1500 characters pass, and 1501 is refused as too long.
                            if(post_reply.getText().toString().equals(""))
                            {
                                Toast.makeText(PostVidTrendActivity.this, "You must write something to add post.", Toast.LENGTH_LONG).show();
                            }
                            else if(post_reply.getText().toString().length() < 10)
                            {
                                Toast.makeText(PostVidTrendActivity.this, "Please elborate more?", Toast.LENGTH_LONG).show();
                            }
                            else if(post_reply.getText().toString().length() > 1500)
                            {
                                Toast.makeText(PostVidTrendActivity.this, "That's alot.... No more than 1500 characters please", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                // The button stays disabled and grey until the response or error
                                // listener turns it back on, which blocks a second submission
                                // while one is in flight.
                                pbPostTrend.setVisibility(View.VISIBLE);
                                dialogButton.setEnabled(false);
                                dialogButton.setBackgroundColor(Color.DKGRAY);

                                // execute_id 5 adds a reply from member_id to board_id. The reply
                                // text is read from the dialog's box when Volley asks for the
                                // parameters.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response)
                                            {
                                                try
                                                {
                                                    // The progress bar and the button are restored
                                                    // before parsing, so even a malformed response
                                                    // leaves the button usable.
                                                    pbPostTrend.setVisibility(View.INVISIBLE);
                                                    dialogButton.setEnabled(true);
                                                    dialogButton.setBackgroundColor(0xff33b5e5);

                                                    JSONObject jsonResult = new JSONObject(response);
                                                    Integer code;
                                                    String message;

                                                    // The server signals failure with error.status
                                                    // "true". Code 1 shows its message as a toast, code
                                                    // 2 goes to CustomFunctions.ErrorMessage, and any
                                                    // other code shows nothing. The inline field is
                                                    // cleared in both outcomes.
                                                    if ("true".equals(jsonResult.getJSONObject("error").getString("status")))
                                                    {
                                                        et_posttrend_post.setText("");
                                                        code = jsonResult.getJSONObject("error").getInt("code");
                                                        message = jsonResult.getJSONObject("error").getString("message");
                                                        et_posttrend_post.setText("");

                                                        if(code == 1)
                                                        {
                                                            Toast.makeText(PostVidTrendActivity.this, message, Toast.LENGTH_LONG).show();
                                                        }
                                                        else if(code == 2)
                                                        {
                                                            CustomFunctions.ErrorMessage(PostVidTrendActivity.this, message);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // On success the reply list is emptied and fully
                                                        // reloaded through getPostData, so the new reply
                                                        // appears in the order the server returns. The
                                                        // server's message is read from the error object
                                                        // even on success.
                                                        et_posttrend_post.setText("");
                                                        postList.clear();
                                                        getPostData();

                                                        message = jsonResult.getJSONObject("error").getString("message");
                                                        Toast.makeText(PostVidTrendActivity.this, message, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                                catch (JSONException e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                //Showing toast if an error occurs
                                                pbPostTrend.setVisibility(View.INVISIBLE);
                                                // On a network or HTTP failure the button is
                                                // re-enabled so the member can retry, and the Volley
                                                // error text is shown.
                                                dialogButton.setEnabled(true);
                                                dialogButton.setBackgroundColor(0xff33b5e5);
                                                Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                ) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        // Built when Volley prepares the request body, so the
                                        // reply text is read from the dialog's box at that point.
                                        Map<String, String> params = new HashMap<>();
                                        //Adding params to request
                                        params.put("member_id", member_id);
                                        params.put("board_id", board_id);
                                        params.put("post", post_reply.getText().toString());
                                        params.put("execute_id", "5");
                                        return params;
                                    }
                                };
                                //Creating a Request Queue
                                RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
                                //Adding request to the queue
                                requestQueue.add(stringRequest);

                                // The dialog closes as soon as the request is queued, before the
                                // server answers; the outcome reaches the member as a toast and,
                                // on success, as the reloaded list.
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Shown before the post-details request and hidden as soon as its response arrives, before
        // parsing.
        pbPostTrend.setVisibility(View.VISIBLE);

        // execute_id 36 returns one board object holding the post and its author; its post value
        // is a video file name that is appended to a fixed video path.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        pbPostTrend.setVisibility(View.INVISIBLE);

                        try
                        {
                        JSONObject jsonResult = new JSONObject(response);

                        // getString throws JSONException for any missing key, and that skips every
                        // view update after it in this block, including the video and the avatar.
                        trendpost = jsonResult.getJSONObject("board").getString("post");
                        post_title = jsonResult.getJSONObject("board").getString("post_title");
                        post_timestamp = jsonResult.getJSONObject("board").getString("post_datetime");
                        post_member_id = jsonResult.getJSONObject("board").getString("member_id");
                        post_owner = jsonResult.getJSONObject("board").getString("member_firstname");
                        post_zodiac = jsonResult.getJSONObject("board").getString("member_zodicsign");
                        post_createdate = jsonResult.getJSONObject("board").getString("member_createdate");

                        tv_postmember.setText(post_owner);

                        // The server's post value is appended as it is; Uri.parse does not encode
                        // it, so the value must already be a valid path segment.
                        Uri uriVideo = Uri.parse("https://www.board-host.example/vidbox/" + trendpost);
                        MediaController mcVideo = new MediaController(PostVidTrendActivity.this);

                        // Playback starts as soon as the URI is set, and the MediaController adds
                        // the on-screen play, pause and seek controls.
                        vv_posttrend.setVideoURI(uriVideo);
                        vv_posttrend.setMediaController(mcVideo);
                        vv_posttrend.start();

                        tv_posttitle.setText(post_title);
                        tv_posttimestamp.setText("Posted: " + post_timestamp);
                        tv_postzodiacsign.setText("Zodiac: " + post_zodiac);
                        tv_postcreatedate.setText("Member Since: " + post_createdate);

                        // The avatar file name is the author's id plus "_avatar.png". Glide scales
                        // the image to 200 by 200, crops it to a circle, shows noimage while
                        // loading and if the load fails, and caches it both in memory and on disk.
                        Glide
                                .with(PostVidTrendActivity.this)
                                .load("https://www.board-host.example/avatar/" + post_member_id + "_avatar.png")
                                .override(200, 200)
                                .placeholder(R.drawable.noimage)        //add placeholder until download photo
                                .apply(RequestOptions.circleCropTransform())
                                .error(R.drawable.noimage)              // Set the error image to be displayed in case of failure
                                .skipMemoryCache(false)                 //true to skip memory cache
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(iv_posttrend_avatar);

                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Showing toast if an error occurs
                        Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the same three values as post_state: the viewer, execute_id 36 and the
                // board.
                Map<String, String> params = new HashMap<>();
                //Adding params to request
                params.put("member_id", member_id);
                params.put("execute_id", "36");
                params.put("board_id", board_id);

                return params;
            }
        };
        //Creating a Request Queue
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
        //Adding request to the queue
        requestQueue.add(stringRequest);

        // Both status requests go out straight after the post-details request, without waiting for
        // it; each one updates its own view when it returns.
        notification_state(member_id, board_id);
        report_state(member_id, board_id);

        // The adapter renders postList directly; getPostData and getRefeshPostData clear and
        // refill it, then call notifyDataSetChanged.
        postList = new ArrayList<>();
        adapter = new PostVidTrendAdapter(PostVidTrendActivity.this, postList);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // The divider takes the layout manager's vertical orientation, so it draws horizontal
        // lines between reply rows.
        dividerItemDecoration = new DividerItemDecoration(ptList.getContext(), linearLayoutManager.getOrientation());

        // setHasFixedSize tells RecyclerView that changes to its content do not change the size of
        // the list view itself.
        ptList.setHasFixedSize(true);
        ptList.setLayoutManager(linearLayoutManager);
        ptList.addItemDecoration(dividerItemDecoration);

        ptList.setAdapter(adapter);

        // Tapping the bell asks the server to flip this member's notification setting for the
        // post; notification_toggle then sets the icon from the server's answer.
        iv_posttrend_notificon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                notification_toggle(member_id, board_id);
                Toast.makeText(PostVidTrendActivity.this, "Notifications have been turned off for this post", Toast.LENGTH_LONG).show();
            }
        });

        bt_posttrend_block.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Blocking asks for confirmation first. The message names the author from
                // post_owner, which is filled in by the post-details response.
                new CFAlertDialog.Builder(PostVidTrendActivity.this)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                        .setTitle("Expressions")
                        .setMessage("Are you sure you want to block " + post_owner + "? If blocked, " + post_owner + " will no longer be able to see any post you create and vice versa. Confirm action.")
                        .addButton("BLOCK", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END,
                                (dialog, which) -> {

                                    // While the block request runs, this handler disables and
                                    // greys the reply button, not the block button.
                                    pbPostTrend.setVisibility(View.VISIBLE);
                                    bt_posttrend_mypost.setEnabled(false);
                                    bt_posttrend_mypost.setBackgroundColor(Color.DKGRAY);

                                    // execute_id 45 blocks post_member_id on behalf of member_id.
                                    // An error.status of "true" shows the server's message;
                                    // anything else shows a fixed success toast.
                                    StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                                            new Response.Listener<String>()
                                            {
                                                @Override
                                                public void onResponse(String response)
                                                {
                                                    pbPostTrend.setVisibility(View.INVISIBLE);
                                                    bt_posttrend_mypost.setEnabled(true);
                                                    bt_posttrend_mypost.setBackgroundColor(0xff33b5e5);

                                                    try
                                                    {
                                                        JSONObject jsonResult = new JSONObject(response);
                                                        if ("true".equals(jsonResult.getJSONObject("error").getString("status")))
                                                        {
                                                            Toast.makeText(PostVidTrendActivity.this, jsonResult.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                                                        }
                                                        else
                                                        {
                                                            Toast.makeText(PostVidTrendActivity.this, "Block Successful", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                    catch (JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener()
                                            {
                                                @Override
                                                public void onErrorResponse(VolleyError error)
                                                {
                                                    //Showing toast if an error occurs
                                                    Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                    )
                                    {
                                        @Override
                                        protected Map<String, String> getParams()
                                        {
                                            Map<String, String> params = new HashMap<>();
                                            //Adding params to request
                                            params.put("member_id", member_id);
                                            params.put("member_block_id", post_member_id);
                                            params.put("execute_id", "45");

                                            return params;
                                        }
                                    };
                                    //Creating a Request Queue
                                    RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
                                    //Adding request to the queue
                                    requestQueue.add(stringRequest);

                                    // Navigation does not wait for the block response: the dialog
                                    // closes and MainActivity starts right after the request is
                                    // queued.
                                    dialog.dismiss();

                                    Intent intent = new Intent(PostVidTrendActivity.this, MainActivity.class);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in
                                    // the task, the activities above it, this one included, are
                                    // closed.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    // The names, id and session passed on are read from Profile,
                                    // not from this screen's fields.
                                    intent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
                                    intent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
                                    intent.putExtra("member_id", profile.returnkeyvalue("member_id"));
                                    intent.putExtra("session", profile.returnkeyvalue("session_id"));
                                    startActivity(intent);

                                }).show();
            }
        });

        bt_postreport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reporting offers two reasons. The index of the chosen item is sent as the
                // reason, so "It's Spam" sends "0" and "It's inappropriate" sends "1".
                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(PostVidTrendActivity.this);
                builder.setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT);
                builder.setTitle("Report");
                builder.setMessage("Why are you reporting this post?\nWe won't let them know if you take any of these actions. If someone is in immediate danger, call local emergency services. Don't wait.");
                builder.setItems(new String[]{"It's Spam", "It's inappropriate"}, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The list dialog closes right after the request is queued; submit_report
                        // shows its own dialog with the outcome.
                        submit_report(board_id, which + "");
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Inline reply button: the same checks, request and error handling as the long-reply
        // dialog, plus a one-time tag help dialog after a successful reply.
        bt_posttrend_mypost.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Lengths are String.length counts of UTF-16 chars, so an emoji stored as a
                // surrogate pair counts as 2 toward the 10 and 1500 limits.
                if(et_posttrend_post.getText().toString().equals(""))
                {
                    Toast.makeText(PostVidTrendActivity.this, "You must write something to add post.", Toast.LENGTH_LONG).show();
                }
                else if(et_posttrend_post.getText().toString().length() < 10)
                {
                    Toast.makeText(PostVidTrendActivity.this, "Please elborate more?", Toast.LENGTH_LONG).show();
                }
                else if(et_posttrend_post.getText().toString().length() > 1500)
                {
                    Toast.makeText(PostVidTrendActivity.this, "That's alot.... No more than 1500 characters please", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The button stays disabled and grey until a response or an error arrives,
                    // which keeps repeated taps from sending duplicate replies.
                    pbPostTrend.setVisibility(View.VISIBLE);
                    bt_posttrend_mypost.setEnabled(false);
                    bt_posttrend_mypost.setBackgroundColor(Color.DKGRAY);

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response)
                                {
                                    try
                                    {
                                        pbPostTrend.setVisibility(View.INVISIBLE);
                                        bt_posttrend_mypost.setEnabled(true);
                                        bt_posttrend_mypost.setBackgroundColor(0xff33b5e5);

                                        JSONObject jsonResult = new JSONObject(response);
                                        Integer code;
                                        String message;

                                        // The same failure codes as the dialog path: 1 becomes a
                                        // toast, 2 goes to CustomFunctions.ErrorMessage, and
                                        // others show nothing.
                                        if ("true".equals(jsonResult.getJSONObject("error").getString("status")))
                                        {
                                            et_posttrend_post.setText("");
                                            code = jsonResult.getJSONObject("error").getInt("code");
                                            message = jsonResult.getJSONObject("error").getString("message");
                                            et_posttrend_post.setText("");

                                            if(code == 1)
                                            {
                                                Toast.makeText(PostVidTrendActivity.this, message, Toast.LENGTH_LONG).show();
                                            }
                                            else if(code == 2)
                                            {
                                                CustomFunctions.ErrorMessage(PostVidTrendActivity.this, message);
                                            }
                                        }
                                        else
                                        {
                                            // On success the field is cleared and the whole reply
                                            // list is reloaded through getPostData rather than
                                            // adding the new reply locally.
                                            et_posttrend_post.setText("");
                                            postList.clear();
                                            getPostData();

                                            message = jsonResult.getJSONObject("error").getString("message");
                                            Toast.makeText(PostVidTrendActivity.this, message, Toast.LENGTH_LONG).show();

                                            // The tag help appears after a successful reply only
                                            // for members who have dismissed the first trend help
                                            // (fttrend "1") but not this one (ftmention "0"), with
                                            // both values as loaded at the start of onCreate.
                                            if(ftmention.equals("0") && fttrend.equals("1"))
                                            {
                                                final Dialog dialog = new Dialog(PostVidTrendActivity.this);
                                                dialog.setContentView(R.layout.dialog_trendtaghelp);

                                                // Sized to 90% of the screen width and 45% of its
                                                // height, for example 972 by 1053 pixels on a 1080
                                                // by 2340 screen.
                                                int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
                                                int height = (int)(getResources().getDisplayMetrics().heightPixels*0.45);

                                                dialog.getWindow().setLayout(width, height);

                                                Button btdialoghelp = dialog.findViewById(R.id.bt_dialog_trendaliashelp_gotit);
                                                btdialoghelp.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View view)
                                                    {
                                                        dialog.dismiss();

                                                        // Stores ftmention as "1" in Profile, so the check
                                                        // above, which reads the flag in onCreate, skips
                                                        // this dialog on later visits.
                                                        profile = new Profile(PostVidTrendActivity.this);
                                                        profile.open();
                                                            profile.update("ftmention", "1");
                                                        profile.close();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    //Showing toast if an error occurs
                                    pbPostTrend.setVisibility(View.INVISIBLE);
                                    // Re-enabling on error lets the member retry; the text is
                                    // still in the field because only the response path clears it.
                                    bt_posttrend_mypost.setEnabled(true);
                                    bt_posttrend_mypost.setBackgroundColor(0xff33b5e5);
                                    Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            //Adding params to request
                            params.put("member_id", member_id);
                            params.put("board_id", board_id);
                            params.put("post", et_posttrend_post.getText().toString());
                            params.put("execute_id", "5");
                            return params;
                        }
                    };
                    //Creating a Request Queue
                    RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
                    //Adding request to the queue
                    requestQueue.add(stringRequest);
                }
            }
        });

        // First-time help: shown on open while the stored fttrend flag is "0". The got-it button
        // stores "1", so later opens skip it.
        if(fttrend.equals("0"))
        {
            final Dialog helpdialog = new Dialog(PostVidTrendActivity.this);
            helpdialog.setContentView(R.layout.dialog_trendhelp);

            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
            int height = (int)(getResources().getDisplayMetrics().heightPixels*0.45);

            helpdialog.getWindow().setLayout(width, height);

            Button btdialoghelp = helpdialog.findViewById(R.id.bt_dialog_trendhelp_gotit);
            btdialoghelp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    helpdialog.dismiss();

                    // Writing fttrend "1" is also what allows the tag help after a reply, but only
                    // on a later visit, because that check compares the fttrend value read at the
                    // start of onCreate.
                    profile = new Profile(PostVidTrendActivity.this);
                    profile.open();
                        profile.update("fttrend", "1");
                    profile.close();
                }
            });

            helpdialog.show();
        }

        // Repeats the test from the top so the listener is attached only when mInterstitialAd was
        // created; on other counts the field is null.
        if(logincount.equals(8) || logincount.equals(16) || logincount.equals(24) || logincount.equals(32) || logincount.equals(40) || logincount.equals(48) || logincount.equals(56) ||
                logincount.equals(64) || logincount.equals(72) || logincount.equals(80))
        {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded()
                {
                    // The ad is shown as soon as it finishes loading, and the stored login count
                    // goes up by one. For example, 16 becomes 17, which no longer matches, so the
                    // next open with that stored count loads no interstitial.
                    if (mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();

                        profile = new Profile(PostVidTrendActivity.this);
                        profile.open();
                        Integer value = logincount + 1;
                        profile.update("logincount", value.toString());
                        profile.close();
                    }
                }
            });
        }

        // Reload the replies every 30 seconds
        countDownTimer = new CountDownTimer(Long.MAX_VALUE, 30000)
        {
            // Each tick calls getRefeshPostData, which reloads the replies without showing the
            // progress bar.
            public void onTick(long millisUntilFinished)
            {
                getRefeshPostData();
            }

            public void onFinish()
            {
                this.start();
            }
        }.start();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        if(extras != null)
        {
            extras.getString("board_id");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Stop the 30 second reload of the replies with the screen
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Reads whether this member gets notifications for the post (execute_id 9) and sets the bell
     * image to match; nothing on the server changes. The ids arrive as parameters, and onCreate
     * passes in the fields.
     */
    public void notification_state(final String member_id, final String board_id)
    {
        pbPostTrend.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        pbPostTrend.setVisibility(View.INVISIBLE);

                        try
                        {
                            JSONObject jsonResult = new JSONObject(response);
                            Integer code;
                            String message;

                            // A failure with code 2 goes to CustomFunctions.ErrorMessage. Any
                            // other failure code is ignored, and the bell keeps the image from its
                            // layout.
                            if ("true".equals(jsonResult.getJSONObject("error").getString("status")))
                            {
                                code = jsonResult.getJSONObject("error").getInt("code");
                                message = jsonResult.getJSONObject("error").getString("message");

                                if(code == 2)
                                {
                                    CustomFunctions.ErrorMessage(PostVidTrendActivity.this, message);
                                }
                            }
                            else
                            {
                                // "0" shows the blue bell, which notification_toggle pairs with
                                // notifications on; "1" shows the black bell, which it pairs with
                                // off. Any other value leaves the icon unchanged.
                                String value = jsonResult.getJSONObject("board").getString("status");

                                if(value.equals("0"))
                                {
                                    iv_posttrend_notificon.setImageResource(R.drawable.notificationbell_blue);
                                }
                                else if(value.equals("1"))
                                {
                                    iv_posttrend_notificon.setImageResource(R.drawable.notificationbell_black);
                                }
                            }
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Showing toast if an error occurs
                        Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //Adding params to request
                params.put("member_id", member_id);
                params.put("board_id", board_id);
                params.put("execute_id", "9");

                return params;
            }
        };
        //Creating a Request Queue
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Reads whether this member has already reported the post (execute_id 24). If so, the report
     * button is disabled and greyed, so this screen offers a report only once per member and post.
     */
    public void report_state(final String member_id, final String board_id)
    {
        pbPostTrend.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        pbPostTrend.setVisibility(View.INVISIBLE);

                        try
                        {
                            JSONObject jsonResult = new JSONObject(response);
                            Integer code;
                            String message;

                            if ("true".equals(jsonResult.getJSONObject("error").getString("status")))
                            {
                                code = jsonResult.getJSONObject("error").getInt("code");
                                message = jsonResult.getJSONObject("error").getString("message");

                                if(code == 2)
                                {
                                    CustomFunctions.ErrorMessage(PostVidTrendActivity.this, message);
                                }
                            }
                            else
                            {
                                // Only a status of "1" changes the button; any other value leaves
                                // it enabled.
                                String value = jsonResult.getJSONObject("report").getString("status");

                                if (value.equals("1"))
                                {
                                    bt_postreport.setEnabled(false);
                                    bt_postreport.setBackgroundColor(Color.DKGRAY);
                                }
                            }
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Showing toast if an error occurs
                        Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //Adding params to request
                params.put("member_id", member_id);
                params.put("board_id", board_id);
                params.put("execute_id", "24");

                return params;
            }
        };
        //Creating a Request Queue
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Sends a report with the index of the chosen reason (execute_id 23). member_id comes from the
     * field, while board_id and reason come from the parameters.
     */
    public void submit_report(final String board_id, final String reason)
    {
        pbPostTrend.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        pbPostTrend.setVisibility(View.INVISIBLE);

                        try
                        {
                            JSONObject jsonResult = new JSONObject(response);
                            // Success is read from user.report. The org.json getBoolean also
                            // accepts the strings "true" and "false" and throws for other values,
                            // and that throw skips both dialogs.
                            Boolean value = jsonResult.getJSONObject("user").getBoolean("report");

                            if (value.equals(true))
                            {
                                // Disabling here gives the same result as report_state on a later
                                // open, so the post cannot be reported again from this screen.
                                bt_postreport.setEnabled(false);
                                bt_postreport.setBackgroundColor(Color.DKGRAY);

                                new CFAlertDialog.Builder(PostVidTrendActivity.this)
                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                        .setTitle("Report")
                                        .setMessage("Thank you for letting us know\nYour feedback is important in helping us keep the Expressions community safe.")
                                        .addButton("OKAY", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END,
                                                (dialog, which) -> {
                                                    dialog.dismiss();
                                                }).show();
                            }
                            else
                            {
                                // A false result leaves the report button enabled, so the member
                                // can try again after the failure dialog.
                                new CFAlertDialog.Builder(PostVidTrendActivity.this)
                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                        .setTitle("Report")
                                        .setMessage("Failed to submit report. Please wait a few moments and try again later.")
                                        .addButton("OKAY", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END,
                                                (dialog, which) -> {
                                                    dialog.dismiss();
                                                }).show();
                            }
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Showing toast if an error occurs
                        Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //Adding params to request
                params.put("member_id", member_id);
                params.put("board_id", board_id);
                params.put("reason", reason);
                params.put("execute_id", "23");

                return params;
            }
        };
        //Creating a Request Queue
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Flips the notification setting on the server (execute_id 10). The answer says which way it
     * went, "removed" or "add", and the bell and toast follow that answer rather than the icon's
     * current image.
     */
    public void notification_toggle(final String member_id, final String board_id)
    {
        pbPostTrend.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            pbPostTrend.setVisibility(View.INVISIBLE);

                            JSONObject jsonResult = new JSONObject(response);
                            Integer code;
                            String message;

                            if ("true".equals(jsonResult.getJSONObject("error").getString("status")))
                            {
                                code = jsonResult.getJSONObject("error").getInt("code");
                                message = jsonResult.getJSONObject("error").getString("message");

                                if(code == 2)
                                {
                                    CustomFunctions.ErrorMessage(PostVidTrendActivity.this, message);
                                }
                            }
                            else
                            {
                                String value = jsonResult.getJSONObject("board").getString("status");

                                // "removed" maps to notifications on and the blue bell, "add" to
                                // off and the black bell; other values change neither the icon nor
                                // show a toast.
                                if(value.equals("removed"))
                                {
                                    iv_posttrend_notificon.setImageResource(R.drawable.notificationbell_blue);
                                    Toast.makeText(PostVidTrendActivity.this, "Notifications have been turned on for this post", Toast.LENGTH_LONG).show();

                                }
                                else if(value.equals("add"))
                                {
                                    iv_posttrend_notificon.setImageResource(R.drawable.notificationbell_black);
                                    Toast.makeText(PostVidTrendActivity.this, "Notifications have been turned off for this post", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Showing toast if an error occurs
                        Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //Adding params to request
                params.put("member_id", member_id);
                params.put("board_id", board_id);
                params.put("execute_id", "10");

                return params;
            }
        };
        //Creating a Request Queue
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Background reload of the replies (execute_id 7): the same request and parsing as
     * getPostData, but it never touches the progress bar, so timed reloads do not flash it.
     */
    public void getRefeshPostData()
    {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            // The answer must be a JSON array. An object or an empty body throws
                            // JSONException here, before the clear below, so the current rows stay
                            // as they were.
                            JSONArray jsonResult = new JSONArray(response);
                            // Cleared as the replies arrive, so two reloads in flight add no second copy
                            postList.clear();

                            for (int i = 0; i < jsonResult.length(); i++)
                            {
                                JSONObject card = jsonResult.getJSONObject(i);

                                // Each card needs all eight keys, because getString throws
                                // JSONException for a missing one and that jumps to the catch.
                                String trend_id = card.getString("trend_id");
                                // These locals shadow the fields of the same name: board_id and
                                // member_id here belong to the reply card, member_id being the
                                // reply's author, and the fields read by getParams are not
                                // changed.
                                String board_id = card.getString("board_id");
                                String post = card.getString("post");
                                String timestamp = card.getString("post_datetime");
                                String postowner = card.getString("member_name");
                                String member_id = card.getString("member_id");
                                String didlike = card.getString("didlikecount");
                                String like_count = card.getString("likecount");

                                ExpressionTrendPost postlist = new ExpressionTrendPost();

                                postlist.setTrendID(trend_id);
                                postlist.setBoardID(board_id);
                                postlist.setMemberID(member_id);
                                postlist.setPost(post);
                                postlist.setTimestamp(timestamp);
                                postlist.setPostOwner(postowner);
                                postlist.setDidlike(didlike);
                                postlist.setLikeCount(like_count);

                                postList.add(postlist);
                            }

                            // A single full notifyDataSetChanged after the loop, because the list
                            // was cleared and rebuilt rather than edited item by item.
                            adapter.notifyDataSetChanged();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("member_id", member_id);
                params.put("execute_id", "7");
                params.put("board_id", board_id);

                //returning parameters
                return params;
            }
        };

        //Creating a Request Queue
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Foreground reload of the replies (execute_id 7), called by both reply paths after a
     * successful post. It shows the progress bar and hides it on success, on a parse failure and
     * on a network error.
     */
    public void getPostData()
    {
        pbPostTrend.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            // An empty array clears the list, so the screen shows no reply rows.
                            JSONArray jsonResult = new JSONArray(response);
                            postList.clear();

                            for (int i = 0; i < jsonResult.length(); i++)
                            {
                                JSONObject card = jsonResult.getJSONObject(i);

                                String trend_id = card.getString("trend_id");
                                String board_id = card.getString("board_id");
                                String post = card.getString("post");
                                String timestamp = card.getString("post_datetime");
                                String postowner = card.getString("member_name");
                                // The author of this reply, held in a local that shadows the
                                // viewer's member_id field.
                                String member_id = card.getString("member_id");
                                String didlike = card.getString("didlikecount");
                                String like_count = card.getString("likecount");

                                ExpressionTrendPost postlist = new ExpressionTrendPost();

                                postlist.setTrendID(trend_id);
                                postlist.setBoardID(board_id);
                                postlist.setMemberID(member_id);
                                postlist.setPost(post);
                                postlist.setTimestamp(timestamp);
                                postlist.setPostOwner(postowner);
                                postlist.setDidlike(didlike);
                                postlist.setLikeCount(like_count);

                                postList.add(postlist);
                            }

                            adapter.notifyDataSetChanged();
                            pbPostTrend.setVisibility(View.INVISIBLE);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // Hidden in the catch as well, so a malformed answer does not leave
                            // the spinner showing.
                            pbPostTrend.setVisibility(View.INVISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pbPostTrend.setVisibility(View.INVISIBLE);
                        Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("member_id", member_id);
                params.put("execute_id", "7");
                params.put("board_id", board_id);

                //returning parameters
                return params;
            }
        };

        //Creating a Request Queue
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Requests the post details again (execute_id 36, with the same parameters as onCreate) and
     * refreshes the post, timestamp, author id and author name fields. Unlike onCreate, it updates
     * no views.
     */
    public void post_state()
    {
        pbPostTrend.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        pbPostTrend.setVisibility(View.INVISIBLE);

                        try
                        {
                            JSONObject jsonResult = new JSONObject(response);

                            trendpost = jsonResult.getJSONObject("board").getString("post");
                            post_timestamp = jsonResult.getJSONObject("board").getString("post_datetime");
                            post_member_id = jsonResult.getJSONObject("board").getString("member_id");
                            post_owner = jsonResult.getJSONObject("board").getString("member_firstname");
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Showing toast if an error occurs
                        Toast.makeText(PostVidTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //Adding params to request
                params.put("member_id", member_id);
                params.put("execute_id", "36");
                params.put("board_id", board_id);

                return params;
            }
        };
        //Creating a Request Queue
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Back stops the video and then opens MainActivity with CLEAR_TOP and the member's Profile
     * values, instead of calling super, so the default back handling does not run here.
     */
    @Override
    public void onBackPressed()
    {
        // Playback is stopped only while it is running; VideoView.stopPlayback also releases the
        // underlying MediaPlayer.
        if(vv_posttrend.isPlaying())
        {
            vv_posttrend.stopPlayback();
        }

        Intent intent = new Intent(PostVidTrendActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
        intent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
        intent.putExtra("member_id", profile.returnkeyvalue("member_id"));
        intent.putExtra("session", profile.returnkeyvalue("session_id"));
        startActivity(intent);
    }

    /**
     * One reply row as parsed from the execute_id 7 array. Every value is kept as the string the
     * server sent, including didlike and like_count.
     */
    public static class ExpressionTrendPost
    {
        public String post;
        public String timestamp;
        public String postowner;
        public ImageView sr_avatar;
        public String board_id;
        public String member_id;
        public String trend_id;
        /**
         * Stored as text; nothing in this class parses them as numbers.
         */
        public String didlike;
        public String like_count;

        /**
         * Both loaders use this empty constructor and then fill all eight parsed fields through
         * the setters.
         */
        public ExpressionTrendPost()
        {
        }

        public ExpressionTrendPost(String post, String board_id)
        {
            this.post = post;
            this.board_id = board_id;
            this.member_id = member_id;
            this.timestamp = timestamp;
            this.postowner = postowner;
            this.trend_id = trend_id;
            this.like_count = like_count;
            this.didlike = didlike;
        }

        public String getPost() {
            return post;
        }

        public void setPost(String post) {
            this.post = post;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getPostOwner() {
            return postowner;
        }

        public void setPostOwner(String postowner) {
            this.postowner = postowner;
        }

        public ImageView getSingleRowAvatar() {
            return sr_avatar;
        }

        public void setSingleRowAvatar(String string) {
            this.sr_avatar = sr_avatar;
        }

        public String getBoardID() {
            return board_id;
        }

        public void setBoardID(String board_id) {
            this.board_id = board_id;
        }

        public String getMemberID() {
            return member_id;
        }

        public void setMemberID(String member_id) {
            this.member_id = member_id;
        }

        public String getTrendID() {
            return trend_id;
        }

        public void setTrendID(String trend_id) {
            this.trend_id = trend_id;
        }

        public String getDidlike() {
            return didlike;
        }

        public void setDidlike(String didlike) {
            this.didlike = didlike;
        }

        public String getLikeCount() {
            return like_count;
        }

        public void setLikeCount(String like_count) {
            this.like_count = like_count;
        }
    }
}
