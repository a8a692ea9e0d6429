/*
 * Shows one board post with its author header and its list of replies, and lets the viewer reply,
 * block the author, report the post and switch notifications for it. Every server call is a Volley
 * form POST to the same dashboard.php endpoint, told apart by an execute_id parameter, and each
 * response handler updates views or activity fields. onCreate reads the first-time help flags and
 * the login count from Profile, resolves board_id and member_id from the intent, sends the header,
 * notification-state and report-state requests, and wires the buttons. onResume then clears
 * postList and reloads the replies through getPostData, which fills the list the adapter renders.
 */
package com.pelrevex.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class PostTrendActivity extends AppCompatActivity {

    /**
     * Header values for the viewed post, plus the two ids that every request sends. board_id and
     * member_id are set in onCreate from the intent or Profile. trendpost and the post_* fields
     * are filled by the header response (execute_id 36), so they stay null until it arrives. The
     * block dialog reads post_owner and the block request reads post_member_id, so both depend on
     * that response having landed.
     */
    String post_timestamp, post_owner, trendpost, board_id, member_id, post_member_id;
    /**
     * First-time flags and login count, copied from Profile once in onCreate. fttrend "0" opens
     * the trend help dialog. ftmention "0" together with fttrend "1" opens the mention help after
     * a successful reply. The got-it buttons write the new value to Profile only, not to these
     * in-memory copies.
     */
    String post_zodiac, post_createdate, fttrend, ftmention;
    Button bt_postreport;
    ImageView iv_posttrend_notificon;
    /**
     * Rows of the reply list. The list is created in onCreate before the adapter and shared with
     * it, and getPostData only appends to it, so every caller clears it before reloading.
     */
    private List<ExpressionTrendPost> postList;
    private RecyclerView ptList;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private DividerItemDecoration dividerItemDecoration;
    /**
     * Created only when logincount is a multiple of 8 from 8 to 80, otherwise left null. The
     * second logincount check near the end of onCreate uses the identical condition, so the
     * listener is attached only when this object exists.
     */
    private InterstitialAd mInterstitialAd;
    ProgressBar pbPostTrend;
    Profile profile;
    Integer logincount;

    /**
     * Binds the views, reads Profile, starts the ad and header requests and wires every listener.
     * The reply rows are loaded by onResume, which the lifecycle runs after this method, so
     * postList and the adapter must be created here before that call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posttrend);

        final TextView tv_postmember = findViewById(R.id.tv_postmember);
        final TextView tv_post = findViewById(R.id.tv_posttrend_post);
        final TextView tv_posttimestamp = findViewById(R.id.tv_posttrend_timestamp);
        final TextView tv_postzodiacsign = findViewById(R.id.tv_posttrend_zodiac);
        final TextView tv_postcreatedate = findViewById(R.id.tv_posttrned_membersin);
        final ImageView iv_posttrend_avatar = findViewById(R.id.iv_posttrend_avatar);
        final EditText et_posttrend_post = findViewById(R.id.et_posttrend_post);
        final Button bt_posttrend_mypost = findViewById(R.id.bt_posttrend_mypost);
        final Button bt_posttrend_block = findViewById(R.id.bt_posttrend_block);
        bt_postreport = findViewById(R.id.bt_posttrend_report);
        iv_posttrend_notificon = findViewById(R.id.iv_posttrend_notif);
        ptList = findViewById(R.id.rv_posttrend_replypost);
        pbPostTrend = findViewById(R.id.pb_posttrend);

        // Profile is opened, read and closed here. Integer.parseInt throws NumberFormatException
        // if the stored logincount is missing or not numeric, which ends onCreate at this point.
        // The profile field keeps this instance, and the block action and onBackPressed later call
        // returnkeyvalue on it for the MainActivity extras.
        profile = new Profile(PostTrendActivity.this);
        profile.open();
        fttrend = profile.returnkeyvalue("fttrend");
        ftmention = profile.returnkeyvalue("ftmention");
        logincount = Integer.parseInt(profile.returnkeyvalue("logincount"));
        profile.close();

        // The completion callback is empty, and the banner request below is issued without waiting
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });

        // The banner loads on every visit, whatever the login count.
        AdView mAdView = findViewById(R.id.ptadmobview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // An interstitial is loaded on every eighth login, up to the 80th
        if(logincount.equals(8) || logincount.equals(16) || logincount.equals(24) || logincount.equals(32)
                || logincount.equals(40) || logincount.equals(48) || logincount.equals(56) || logincount.equals(64)
                || logincount.equals(72) || logincount.equals(80)){
            // For example, logincount 16 loads an interstitial here, while 17 or 88 load none and
            // mInterstitialAd stays null. Loading alone does not show the ad. The AdListener
            // attached at the end of onCreate shows it and then stores logincount + 1, so the same
            // count does not trigger it a second time.
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            AdRequest adRequestIA = new AdRequest.Builder().build();
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.loadAd(adRequestIA);
        }

        // When the boolean extra "action" is true, both ids come from the intent. Otherwise
        // member_id comes from Profile and only board_id from the intent. With no extras at all,
        // both stay null for every request that follows.
        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            if(extra.getBoolean("action", false)){
                board_id = getIntent().getStringExtra("board_id");
                member_id = getIntent().getStringExtra("member_id");
            }else{
                profile = new Profile(PostTrendActivity.this);
                profile.open();
                member_id = profile.returnkeyvalue("member_id");
                board_id = getIntent().getStringExtra("board_id");
                profile.close();
            }
        }

        // Only afterTextChanged reacts. The other two callbacks are required by TextWatcher and
        // left empty.
        et_posttrend_post.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Longer replies continue in a larger editor dialog
                if(s.length() > 80) {
                    // A new dialog is built on each change while the field holds more than 80
                    // characters. The dialog copies the current text, puts the cursor at its end,
                    // and the reply is then edited and sent from the dialog's own field rather
                    // than from the inline one.
                    final Dialog dialog = new Dialog(PostTrendActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_posttrend_reply);

                    // Sized from the screen, not the layout. On a 1080 by 2340 pixel screen the
                    // dialog is 972 by 1474 pixels (90% of the width and 63% of the height), with
                    // the fractions cut down to int.
                    int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
                    int height = (int)(getResources().getDisplayMetrics().heightPixels*0.63);

                    dialog.getWindow().setLayout(width, height);

                    final EditText post_reply = dialog.findViewById(R.id.etml_posttrend_reply);
                    post_reply.setText(et_posttrend_post.getText().toString());
                    post_reply.setSelection(et_posttrend_post.getText().length());
                    Button dialogButton = dialog.findViewById(R.id.btn_posttrend_reply);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same three checks as the inline post button. Empty text, fewer than
                            // 10 characters (for example 9) or more than 1500 (for example 1501)
                            // each show a toast and send nothing. Lengths from 10 to 1500
                            // inclusive go on to the request.
                            if(post_reply.getText().toString().equals("")) {
                                Toast.makeText(PostTrendActivity.this, "You must write something to add post.", Toast.LENGTH_LONG).show();
                            }else if(post_reply.getText().toString().length() < 10){
                                Toast.makeText(PostTrendActivity.this, "Please elborate more?", Toast.LENGTH_LONG).show();
                            }else if(post_reply.getText().toString().length() > 1500){
                                Toast.makeText(PostTrendActivity.this, "That's alot.... No more than 1500 characters please", Toast.LENGTH_LONG).show();
                            }else{
                                // The button is disabled and greyed while the request is pending.
                                // Both the success and the error handler re-enable it and restore
                                // the 0xFF33B5E5 background.
                                pbPostTrend.setVisibility(View.VISIBLE);
                                dialogButton.setEnabled(false);
                                dialogButton.setBackgroundColor(Color.DKGRAY);

                                StringRequest replyRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    pbPostTrend.setVisibility(View.INVISIBLE);
                                                    dialogButton.setEnabled(true);
                                                    dialogButton.setBackgroundColor(0xFF33B5E5);
                                                    // The reply is judged by the "error" object. Status
                                                    // "true" is handled as a rejection, and its code
                                                    // picks the display: 1 shows a toast, 2 goes to
                                                    // CustomFunctions.ErrorMessage, and any other code
                                                    // shows nothing. Clearing the inline field also
                                                    // re-runs afterTextChanged with length 0, so no new
                                                    // dialog opens.
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    String status = jsonObject.getJSONObject("error").getString("status");
                                                    if(status.equals("true")){
                                                        et_posttrend_post.setText("");
                                                        Integer code = jsonObject.getJSONObject("error").getInt("code");
                                                        String message = jsonObject.getJSONObject("error").getString("message");
                                                        et_posttrend_post.setText("");
                                                        if(code == 1){
                                                            Toast.makeText(PostTrendActivity.this, message, Toast.LENGTH_LONG).show();
                                                        }else if(code == 2) {
                                                            CustomFunctions.ErrorMessage(PostTrendActivity.this, message);
                                                        }
                                                    }else{
                                                        et_posttrend_post.setText("");
                                                        // Cleared first because getPostData only appends.
                                                        // Without this the old rows would stay and the
                                                        // reloaded ones would follow them. The refreshed
                                                        // rows appear once that request answers.
                                                        postList.clear();
                                                        getPostData();
                                                        String message = jsonObject.getJSONObject("error").getString("message");
                                                        Toast.makeText(PostTrendActivity.this, message, Toast.LENGTH_LONG).show();
                                                        // The mention help appears only after the trend help
                                                        // has been acknowledged (fttrend "1") and while
                                                        // ftmention is still "0". Its got-it button stores
                                                        // ftmention "1" in Profile, so the next onCreate
                                                        // reads the new value.
                                                        if(ftmention.equals("0") && fttrend.equals("1")){
                                                            final Dialog dialog = new Dialog(PostTrendActivity.this);
                                                            dialog.setContentView(R.layout.dialog_trendtaghelp);
                                                            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
                                                            int height = (int)(getResources().getDisplayMetrics().heightPixels*0.45);
                                                            dialog.getWindow().setLayout(width, height);
                                                            Button btn_got_it = dialog.findViewById(R.id.bt_dialog_trendaliashelp_gotit);
                                                            btn_got_it.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialog.dismiss();
                                                                    profile = new Profile(PostTrendActivity.this);
                                                                    profile.open();
                                                                    profile.update("ftmention", "1");
                                                                    profile.close();
                                                                }
                                                            });
                                                            dialog.show();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // error
                                                pbPostTrend.setVisibility(View.INVISIBLE);
                                                dialogButton.setEnabled(true);
                                                dialogButton.setBackgroundColor(0xFF33B5E5);
                                                Toast.makeText(PostTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                ) {
                                    @Override
                                    protected Map<String, String> getParams(){
                                        Map<String, String>  params = new HashMap<String, String>();
                                        params.put("member_id", member_id);
                                        params.put("board_id", board_id);
                                        params.put("post", post_reply.getText().toString());
                                        params.put("execute_id", "5");
                                        return params;
                                    }
                                };

                                RequestQueue queue = CustomFunctions.queue(getApplicationContext());
                                queue.add(replyRequest);
                                // The dialog closes as soon as the request is queued. Results
                                // appear as toasts and in the reply list, not in the dialog.
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Header request. It fills the post text, author name, timestamp, zodiac sign, join date
        // and avatar. It is sent once per onCreate, while onResume reloads only the replies.
        pbPostTrend.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pbPostTrend.setVisibility(View.INVISIBLE);
                        try {
                            // All six values are read from the "board" object before any view is
                            // set. If any key is missing, JSONException skips every setText below,
                            // so none of the header views are updated.
                            JSONObject jsonObject = new JSONObject(response);
                            trendpost = jsonObject.getJSONObject("board").getString("post");

                            post_timestamp = jsonObject.getJSONObject("board").getString("post_datetime");

                            post_member_id = jsonObject.getJSONObject("board").getString("member_id");

                            post_owner = jsonObject.getJSONObject("board").getString("member_firstname");

                            post_zodiac = jsonObject.getJSONObject("board").getString("member_zodicsign");

                            post_createdate = jsonObject.getJSONObject("board").getString("member_createdate");

                            tv_postmember.setText(post_owner);
                            tv_post.setText(trendpost);
                            tv_posttimestamp.setText("Posted: " + post_timestamp);
                            tv_postzodiacsign.setText("Zodiac: " + post_zodiac);
                            tv_postcreatedate.setText("Member Since: " + post_createdate);
                            // The avatar path is built from post_member_id. noimage shows while
                            // loading and on failure, and the image is resized to 200 by 200,
                            // cropped to a circle and cached on disk.
                            Glide.with(PostTrendActivity.this).load("https://www.backend-host.example/avatar/" + post_member_id + "_avatar.png")
                                    .override(200, 200).placeholder(R.drawable.noimage).apply(RequestOptions.circleCropTransform())
                                    .error(R.drawable.noimage).skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(iv_posttrend_avatar);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Toast.makeText(PostTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams(){
                // Same parameters as post_state. The member and board ids are read from the fields
                // when Volley encodes the body.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("member_id", member_id);
                params.put("execute_id", "36");
                params.put("board_id", board_id);
                return params;
            }
        };
        // The request is handed to the queue returned by CustomFunctions.queue for the application
        // context. That context is not tied to this activity's lifetime.
        RequestQueue queue = CustomFunctions.queue(getApplicationContext());
        queue.add(postRequest);

        // These two requests run alongside the header request and share pbPostTrend. Whichever
        // response arrives first hides the bar while the others may still be pending.
        notification_state(member_id, board_id);
        report_state(member_id, board_id);

        // The same list instance is handed to PostTrendAdapter. That is why later code clears and
        // refills it instead of assigning a new list, which the adapter would not see.
        postList = new ArrayList<>();
        adapter = new PostTrendAdapter(PostTrendActivity.this, postList);
        linearLayoutManager = new LinearLayoutManager(PostTrendActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dividerItemDecoration = new DividerItemDecoration(ptList.getContext(),linearLayoutManager.getOrientation());
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a
        // layout pass when items change.
        ptList.setHasFixedSize(true);
        ptList.setLayoutManager(linearLayoutManager);
        ptList.addItemDecoration(dividerItemDecoration);
        ptList.setAdapter(adapter);

        // Sends the toggle request. notification_toggle sets the bell icon and its own toast from
        // the server's reply.
        iv_posttrend_notificon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification_toggle(member_id, board_id);
                Toast.makeText(PostTrendActivity.this, "Notifications have been turned off for this post", Toast.LENGTH_LONG).show();
            }
        });

        bt_posttrend_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. The message embeds post_owner, which is null until
                // the header response has arrived.
                new CFAlertDialog.Builder(PostTrendActivity.this)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                        .setTitle("Expressions")
                        .setMessage("Are you sure you want to block " + post_owner + "? If blocked, "
                                + post_owner + " will no longer be able to see any post you create " +
                                "and vice versa. Confirm action.")
                        .addButton("BLOCK", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END,
                                (dialogInterface, which) -> {
                    // Runs only on BLOCK. It queues the block request with member_id and
                    // post_member_id, then immediately dismisses the dialog and starts
                    // MainActivity without waiting for the reply. The result toast can therefore
                    // appear after the navigation.
                    pbPostTrend.setVisibility(View.VISIBLE);
                    bt_posttrend_mypost.setEnabled(false);
                    bt_posttrend_mypost.setBackgroundColor(Color.DKGRAY);

                    StringRequest blockRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        pbPostTrend.setVisibility(View.INVISIBLE);
                                        bt_posttrend_mypost.setEnabled(true);
                                        bt_posttrend_mypost.setBackgroundColor(0xFF33B5E5);
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Status "true" shows the server's own message. Any other
                                        // status shows "Block Successful".
                                        String status = jsonObject.getJSONObject("error").getString("status");
                                        if(status.equals("true")){
                                            Toast.makeText(PostTrendActivity.this, jsonObject.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                                        }else{
                                            Toast.makeText(PostTrendActivity.this, "Block Successful", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(PostTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams(){
                            Map<String, String>  params = new HashMap<String, String>();
                            params.put("member_id", member_id);
                            // post_member_id is the author id taken from the header response, so
                            // blocking depends on that request having completed.
                            params.put("member_block_id", post_member_id);
                            params.put("execute_id", "45");
                            return params;
                        }
                    };
                    RequestQueue queue = CustomFunctions.queue(getApplicationContext());
                    queue.add(blockRequest);
                    dialogInterface.dismiss();
                    // With CLEAR_TOP, if MainActivity is already in the task, the activities above
                    // it, this one included, are closed and it receives the intent. The name,
                    // member_id and session extras are read from the profile field.
                    Intent intent = new Intent(PostTrendActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
                    intent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
                    intent.putExtra("member_id", profile.returnkeyvalue("member_id"));
                    intent.putExtra("session", profile.returnkeyvalue("session_id"));
                    startActivity(intent);
                    })
                        .show();
            }
        });

        bt_postreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report dialog lists two reasons, and the tapped index is passed on as the
                // reason.
                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(PostTrendActivity.this);
                builder.setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT);
                builder.setTitle("Report");
                builder.setMessage("Why are you reporting this post?\nWe won't let them " +
                        "know if you take any of these actions. If someone is in immediate " +
                        "danger, call local emergency services. Don't wait.");
                builder.setItems(new String[]{
                        "It's Spam",
                        "It's inappropriate"
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // which is the item index. "It's Spam" sends reason "0" and "It's
                        // inappropriate" sends "1".
                        submit_report(board_id, String.valueOf(which));
                        di.dismiss();
                    }
                });
                builder.show();
            }
        });

        bt_posttrend_mypost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same limits as the dialog: text must not be empty and must hold 10 to 1500
                // characters. Text in the inline field rarely goes past 80 characters here, since
                // typing beyond 80 opens the reply dialog.
                if(et_posttrend_post.getText().toString().equals("")){
                    Toast.makeText(PostTrendActivity.this, "You must write something to add post.", Toast.LENGTH_LONG).show();
                }else if(et_posttrend_post.getText().toString().length() < 10){
                    Toast.makeText(PostTrendActivity.this, "Please elborate more?", Toast.LENGTH_LONG).show();
                }else if(et_posttrend_post.getText().toString().length() > 1500){
                    Toast.makeText(PostTrendActivity.this, "That's alot.... No more than 1500 characters please", Toast.LENGTH_LONG).show();
                }else{
                    pbPostTrend.setVisibility(View.VISIBLE);
                    bt_posttrend_mypost.setEnabled(false);
                    bt_posttrend_mypost.setBackgroundColor(Color.DKGRAY);

                    // Same request as the dialog reply: execute_id 5 with member_id, board_id and
                    // the text of the inline field. The response handling matches it branch for
                    // branch.
                    StringRequest replyRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        pbPostTrend.setVisibility(View.INVISIBLE);
                                        bt_posttrend_mypost.setEnabled(true);
                                        bt_posttrend_mypost.setBackgroundColor(0xFF33B5E5);
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject.getJSONObject("error").getString("status");
                                        if(status.equals("true")){
                                            et_posttrend_post.setText("");
                                            Integer code = jsonObject.getJSONObject("error").getInt("code");
                                            String message = jsonObject.getJSONObject("error").getString("message");
                                            et_posttrend_post.setText("");
                                            if(code == 1){
                                                Toast.makeText(PostTrendActivity.this, message, Toast.LENGTH_LONG).show();
                                            }else if(code == 2) {
                                                CustomFunctions.ErrorMessage(PostTrendActivity.this, message);
                                            }
                                        }else{
                                            et_posttrend_post.setText("");
                                            postList.clear();
                                            getPostData();
                                            String message = jsonObject.getJSONObject("error").getString("message");
                                            Toast.makeText(PostTrendActivity.this, message, Toast.LENGTH_LONG).show();
                                            // Shown under the same condition as after a dialog
                                            // reply. The Profile update makes later visits skip
                                            // it.
                                            if(ftmention.equals("0") && fttrend.equals("1")){
                                                final Dialog dialog = new Dialog(PostTrendActivity.this);
                                                dialog.setContentView(R.layout.dialog_trendtaghelp);
                                                int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
                                                int height = (int)(getResources().getDisplayMetrics().heightPixels*0.45);
                                                dialog.getWindow().setLayout(width, height);
                                                Button btn_got_it = dialog.findViewById(R.id.bt_dialog_trendaliashelp_gotit);
                                                btn_got_it.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        profile = new Profile(PostTrendActivity.this);
                                                        profile.open();
                                                        profile.update("ftmention", "1");
                                                        profile.close();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    pbPostTrend.setVisibility(View.INVISIBLE);
                                    bt_posttrend_mypost.setEnabled(true);
                                    bt_posttrend_mypost.setBackgroundColor(0xFF33B5E5);
                                    Toast.makeText(PostTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams(){
                            Map<String, String>  params = new HashMap<String, String>();
                            params.put("member_id", member_id);
                            params.put("board_id", board_id);
                            params.put("post", et_posttrend_post.getText().toString());
                            params.put("execute_id", "5");
                            return params;
                        }
                    };
                    RequestQueue queue = CustomFunctions.queue(getApplicationContext());
                    queue.add(replyRequest);
                }
            }
        });

        // Trend help on the first visit. Its got-it button stores fttrend "1" in Profile so later
        // visits skip it. The fttrend field in this instance stays "0", so the mention help after
        // a reply cannot appear until a later onCreate reads the stored value.
        if(fttrend.equals("0")){
            final Dialog dialog = new Dialog(PostTrendActivity.this);
            dialog.setContentView(R.layout.dialog_trendhelp);
            // Same sizing rule as the other help dialogs. On a 1080 by 2340 screen this is 972 by
            // 1053 pixels.
            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
            int height = (int)(getResources().getDisplayMetrics().heightPixels*0.45);
            dialog.getWindow().setLayout(width, height);
            Button btn_got_it = dialog.findViewById(R.id.bt_dialog_trendhelp_gotit);
            btn_got_it.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    profile = new Profile(PostTrendActivity.this);
                    profile.open();
                    profile.update("fttrend", "1");
                    profile.close();
                }
            });
            dialog.show();
        }

        // Identical to the load condition above, so mInterstitialAd is non-null whenever this
        // block runs.
        if(logincount.equals(8) || logincount.equals(16) || logincount.equals(24) || logincount.equals(32)
                || logincount.equals(40) || logincount.equals(48) || logincount.equals(56) || logincount.equals(64)
                || logincount.equals(72) || logincount.equals(80)){
            // Setting the listener after loadAd still catches onAdLoaded, because load results are
            // delivered after onCreate returns. Showing the ad stores logincount + 1, for example
            // 16 becomes 17, so the next onCreate skips the ad. If the ad never loads, the count
            // is not advanced here.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        profile = new Profile(PostTrendActivity.this);
                        profile.open();
                        Integer lc = logincount + 1;
                        profile.update("logincount", lc.toString());
                        profile.close();
                    }
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras != null) {
            extras.getString("board_id");
        }
    }

    /**
     * Runs after onCreate and each time the screen returns to the foreground. It clears the list
     * first because getPostData appends, so each resume shows the server's rows once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        postList.clear();
        getPostData();
    }

    /**
     * Requests this member's notification setting for the board (execute_id 9). A "board.status"
     * of "0" shows the blue bell and "1" the black bell, and any other value leaves the icon as it
     * is. Error code 1 is silent here and code 2 goes to CustomFunctions.ErrorMessage.
     */
    public void notification_state(String member_id, String board_id){
        pbPostTrend.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pbPostTrend.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getJSONObject("error").getString("status");
                            if(status.equals("true")){
                                Integer code = jsonObject.getJSONObject("error").getInt("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                if(code == 1){

                                }else if(code == 2) {
                                    CustomFunctions.ErrorMessage(PostTrendActivity.this, message);
                                }
                            }else{
                                String status_code = jsonObject.getJSONObject("board").getString("status");
                                if(status_code.equals("0")){
                                    iv_posttrend_notificon.setImageResource(R.drawable.notificationbell_blue);
                                }else if(status_code.equals("1")){
                                    iv_posttrend_notificon.setImageResource(R.drawable.notificationbell_black);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Toast.makeText(PostTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                params.put("member_id", member_id);
                params.put("board_id", board_id);
                params.put("execute_id", "9");
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(getApplicationContext());
        queue.add(postRequest);
    }

    /**
     * Requests whether this member already reported the board (execute_id 24). A "report.status"
     * of "1" disables and greys the report button, and any other value leaves it enabled.
     * submit_report disables the same button after a successful report.
     */
    public void report_state(String member_id, String board_id){
        pbPostTrend.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pbPostTrend.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getJSONObject("error").getString("status");
                            if(status.equals("true")){
                                Integer code = jsonObject.getJSONObject("error").getInt("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                if(code == 1){

                                }else if(code == 2) {
                                    CustomFunctions.ErrorMessage(PostTrendActivity.this, message);
                                }
                            }else{
                                String reported_result = jsonObject.getJSONObject("report").getString("status");
                                if(reported_result.equals("1")){
                                    bt_postreport.setEnabled(false);
                                    bt_postreport.setBackgroundColor(Color.DKGRAY);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Toast.makeText(PostTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                params.put("member_id", member_id);
                params.put("board_id", board_id);
                params.put("execute_id", "24");
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(getApplicationContext());
        queue.add(postRequest);
    }

    /**
     * Sends a report (execute_id 23) with the dialog index as reason. Unlike the other handlers,
     * it reads a boolean "report" from a "user" object and does not check an "error" object. A
     * body without that key ends in the JSONException catch, with the progress bar already hidden
     * and no dialog shown.
     */
    public void submit_report(String board_id, String reason){
        pbPostTrend.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pbPostTrend.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // org.json getBoolean accepts a JSON boolean or the strings "true" and
                            // "false" in any case. Any other value throws JSONException.
                            Boolean reported_result = jsonObject.getJSONObject("user").getBoolean("report");
                            if(reported_result.equals(true)){
                                bt_postreport.setEnabled(false);
                                bt_postreport.setBackgroundColor(Color.DKGRAY);

                                // A successful report disables the button before the thank-you
                                // dialog opens, so this screen can send only one report per load.
                                new CFAlertDialog.Builder(PostTrendActivity.this)
                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                        .setTitle("Report")
                                        .setMessage("Thank you for letting us know\nYour feedback is important in helping us keep the Expressions community safe.")
                                        .addButton("OKAY", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END,
                                                (dialogInterface, which) -> { dialogInterface.dismiss(); }).show();

                            }else{
                                new CFAlertDialog.Builder(PostTrendActivity.this)
                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                        .setTitle("Report")
                                        .setMessage("Failed to submit report. Please wait a few moments and try again later.")
                                        .addButton("OKAY", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END,
                                                (dialogInterface, which) -> { dialogInterface.dismiss(); }).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Toast.makeText(PostTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                params.put("member_id", member_id);
                params.put("board_id", board_id);
                params.put("reason", reason);
                params.put("execute_id", "23");
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(getApplicationContext());
        queue.add(postRequest);
    }

    /**
     * Flips the notification setting (execute_id 10). A "board.status" of "removed" gives the blue
     * bell and "add" the black bell, each with its own toast. This matches notification_state,
     * where blue pairs with "0" and black with "1".
     */
    public void notification_toggle(String member_id, String board_id){
        pbPostTrend.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The progress bar is hidden inside try before parsing, so it is
                            // hidden even when the body is not valid JSON.
                            pbPostTrend.setVisibility(View.INVISIBLE);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getJSONObject("error").getString("status");
                            if(status.equals("true")){
                                Integer code = jsonObject.getJSONObject("error").getInt("code");
                                String message = jsonObject.getJSONObject("error").getString("message");
                                if(code == 1){

                                }else if(code == 2) {
                                    CustomFunctions.ErrorMessage(PostTrendActivity.this, message);
                                }
                            }else{
                                String status_code = jsonObject.getJSONObject("board").getString("status");
                                if(status_code.equals("removed")){
                                    iv_posttrend_notificon.setImageResource(R.drawable.notificationbell_blue);
                                    Toast.makeText(PostTrendActivity.this, "Notifications have been turned on for this post", Toast.LENGTH_LONG).show();
                                }else if(status_code.equals("add")) {
                                    iv_posttrend_notificon.setImageResource(R.drawable.notificationbell_black);
                                    Toast.makeText(PostTrendActivity.this, "Notifications have been turned off for this post", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Toast.makeText(PostTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                params.put("member_id", member_id);
                params.put("board_id", board_id);
                params.put("execute_id", "10");
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(getApplicationContext());
        queue.add(postRequest);
    }

    /**
     * Loads the replies (execute_id 7). The body must be a JSON array, and each object becomes one
     * ExpressionTrendPost appended to postList in server order. An empty array adds nothing and
     * only hides the progress bar. Callers must clear postList first, since nothing here removes
     * old rows.
     */
    public void getPostData(){
        pbPostTrend.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for(int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);

                                // board_id, member_id, post_timestamp and post_owner here are
                                // locals that shadow the activity fields. Parsing rows never
                                // changes the header values or the ids other requests send.
                                String trend_id = jo.getString("trend_id");
                                String board_id = jo.getString("board_id");
                                String post = jo.getString("post");
                                String post_timestamp = jo.getString("post_datetime");
                                String post_owner = jo.getString("member_name");
                                String member_id = jo.getString("member_id");
                                // Kept as strings. org.json getString turns a numeric value into
                                // its text, so 3 becomes "3".
                                String didlike = jo.getString("didlikecount");
                                String like_count = jo.getString("likecount");

                                ExpressionTrendPost etp = new ExpressionTrendPost();
                                etp.setTrendID(trend_id);
                                etp.setBoardID(board_id);
                                etp.setMemberID(member_id);
                                etp.setPost(post);
                                etp.setTimestamp(post_timestamp);
                                etp.setPostOwner(post_owner);
                                etp.setDidlike(didlike);
                                etp.setLikeCount(like_count);

                                postList.add(etp);
                            }
                            // The adapter is notified once after the whole batch rather than per
                            // row.
                            adapter.notifyDataSetChanged();
                            pbPostTrend.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            // On a parse error the bar is still hidden, and processing stops at
                            // the failing row.
                            e.printStackTrace();
                            pbPostTrend.setVisibility(View.INVISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        pbPostTrend.setVisibility(View.INVISIBLE);
                        Toast.makeText(PostTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                // These are the activity fields, not the row locals above, because getParams lies
                // outside onResponse.
                params.put("member_id", member_id);
                params.put("execute_id", "7");
                params.put("board_id", board_id);
                return params;
            }
        };

        RequestQueue queue = CustomFunctions.queue(getApplicationContext());
        queue.add(postRequest);
    }

    /**
     * Repeats the header request (execute_id 36) but only refreshes trendpost, post_timestamp,
     * post_member_id and post_owner. It sets no views, so the header text stays as drawn by
     * onCreate.
     */
    public void post_state(){
        pbPostTrend.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pbPostTrend.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            trendpost = jsonObject.getJSONObject("board").getString("post");

                            post_timestamp = jsonObject.getJSONObject("board").getString("post_datetime");

                            post_member_id = jsonObject.getJSONObject("board").getString("member_id");

                            post_owner = jsonObject.getJSONObject("board").getString("member_firstname");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Toast.makeText(PostTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                params.put("member_id", member_id);
                params.put("execute_id", "36");
                params.put("board_id", board_id);
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(getApplicationContext());
        queue.add(postRequest);
    }

    /**
     * Replaces the default back action without calling super. It starts MainActivity with
     * CLEAR_TOP and the same profile extras as after a block, and relies on that flag to remove
     * this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PostTrendActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
        intent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
        intent.putExtra("member_id", profile.returnkeyvalue("member_id"));
        intent.putExtra("session", profile.returnkeyvalue("session_id"));
        startActivity(intent);
    }

    /**
     * Mutable holder for one reply row. getPostData fills it field by field through the setters,
     * and PostTrendAdapter receives it through postList. Every value is kept as the string parsed
     * from JSON.
     */
    public static class ExpressionTrendPost {

        /**
         * Public fields, so they can be read or written directly as well as through the accessors.
         */
        public String post, timestamp, postowner, member_id, board_id, trend_id, didlike, like_count;
        public ImageView sr_avatar;

        /**
         * Used by getPostData. All fields stay null until the setters run.
         */
        public ExpressionTrendPost(){

        }

        public ExpressionTrendPost(String post, String board_id){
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

        public void setSingleRowAvatar(String avatar) {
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

        /**
         * Holds the row's "didlikecount" value as text.
         */
        public String getDidlike() {
            return didlike;
        }

        public void setDidlike(String didlike) {
            this.didlike = didlike;
        }

        /**
         * Holds the row's "likecount" value as text.
         */
        public String getLikeCount() {
            return like_count;
        }

        public void setLikeCount(String like_count) {
            this.like_count = like_count;
        }

    }
}
