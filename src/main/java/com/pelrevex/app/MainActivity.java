/*
 * Builds the screen shown after sign-in. It reads the stored member_id from Profile, greets the
 * member with the firstname and lastname extras of the launching intent, and wires buttons to
 * notes, the profile editor and sign-out. It then reads the intent's action extra. "postapproval"
 * starts an asynchronous Volley POST for a board's pending posts and shows them in a dialog. The
 * event and message actions each show a dialog built from further extras. Any other action, or
 * none, adds nothing.
 */
package com.pelrevex.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen after sign-in. Greets the member, leads to notes, profile and sign-out, and shows
 * what a notification routed here carries (posts to approve, an event, a message).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * It is reassigned by the sign-out listener, which opens a fresh Profile because the one used
     * in onCreate has already been closed.
     */
    private Profile profile;
    /**
     * It is set in onCreate before any request is sent; getPendingPosts reads it when Volley
     * builds the request body.
     */
    String member_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView tv_main_name = findViewById(R.id.tv_main_name);
        Button bt_main_notes = findViewById(R.id.bt_main_notes);
        Button bt_main_editprofile = findViewById(R.id.bt_main_editprofile);
        Button bt_main_logout = findViewById(R.id.bt_main_logout);

        profile = new Profile(this);
        // The store is opened only for this read and closed straight after, so every later use has
        // to open it again.
        profile.open();
        member_id = profile.returnkeyvalue("member_id");
        profile.close();

        Intent intent = getIntent();
        // A missing extra comes back as null, and string concatenation prints it as the text
        // "null".
        tv_main_name.setText("Welcome " + intent.getStringExtra("firstname") + " " + intent.getStringExtra("lastname"));

        bt_main_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Notes.class));
            }
        });

        bt_main_editprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, EditProfileActivity.class));
            }
        });

        bt_main_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile = new Profile(MainActivity.this);
                profile.open();
                profile.logout();
                profile.close();
                Intent loginintent = new Intent(MainActivity.this, LoginActivity.class);
                // CLEAR_TOP drops any screens above an existing sign-in screen, and finish()
                // removes this one, so Back cannot return to it after sign-out.
                loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginintent);
                finish();
            }
        });

        String action = intent.getStringExtra("action");
        // The constant is compared against the action, so a null action simply matches no branch.
        if ("postapproval".equals(action)) {
            getPendingPosts(intent.getStringExtra("board_id"));
        } else if ("eventbrite_event".equals(action)) {
            // The URL is copied into a final local because the anonymous dialog listener captures
            // it.
            final String event_url = intent.getStringExtra("event_url");
            new AlertDialog.Builder(this)
                    .setTitle(intent.getStringExtra("event_title"))
                    .setMessage(intent.getStringExtra("event_message") + "\n\n" + intent.getStringExtra("event_location"))
                    .setPositiveButton("View Event", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_VIEW hands the event URL to whatever app on the device
                            // handles it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event_url)));
                        }
                    })
                    .setNegativeButton("Close", null)
                    .show();
        } else if ("message".equals(action)) {
            new AlertDialog.Builder(this)
                    .setTitle(intent.getStringExtra("message_title"))
                    .setMessage(intent.getStringExtra("message"))
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    public void getPendingPosts(final String board_id) {
        // The reply arrives on the main thread through one of the two listeners; the form fields
        // come from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON array whose objects carry board_id, post,
                            // member_name and member_id. A missing key throws JSONException, and
                            // because of that no dialog is shown.
                            JSONArray jsonArray = new JSONArray(response);
                            List<ItemAdapter> pendingList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                ItemAdapter item = new ItemAdapter();
                                item.setBoardID(jo.getString("board_id"));
                                item.setPost(jo.getString("post"));
                                item.setPostOwner(jo.getString("member_name"));
                                item.setMemberID(jo.getString("member_id"));
                                pendingList.add(item);
                            }
                            // The list is built in code and used as the dialog's content view. The
                            // dialog opens even when the array is empty.
                            RecyclerView rv_pendingposts = new RecyclerView(MainActivity.this);
                            rv_pendingposts.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                            rv_pendingposts.setAdapter(new PendingPostAdapter(MainActivity.this, pendingList));
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("Posts waiting for approval")
                                    .setView(rv_pendingposts)
                                    .setPositiveButton("Close", null)
                                    .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure is shown as the error's own text.
                        Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", member_id);
                params.put("board_id", board_id);
                params.put("execute_id", "31");
                return params;
            }
        };
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * One post waiting for approval, as PendingPostAdapter lists it.
     */
    public static class ItemAdapter {
        /**
         * postowner holds the reply's member_name, not an id.
         */
        public String post, postowner, member_id, board_id;

        public String getPost() {
            return post;
        }

        public void setPost(String post) {
            this.post = post;
        }

        public String getPostOwner() {
            return postowner;
        }

        public void setPostOwner(String postowner) {
            this.postowner = postowner;
        }

        public String getMemberID() {
            return member_id;
        }

        public void setMemberID(String member_id) {
            this.member_id = member_id;
        }

        public String getBoardID() {
            return board_id;
        }

        public void setBoardID(String board_id) {
            this.board_id = board_id;
        }
    }
}
