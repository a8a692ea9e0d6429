/*
 * Shows a note thread. The member id comes from Profile, and note_id, note_from_id, note_from and
 * note_datetime come from the launching intent; the last two fill the header. onCreate binds an
 * empty list to NoteTrendAdapter. getNoteTrendData then posts the member, note and sender ids to
 * dashboard.php and appends each returned note to that same list before notifying the adapter.
 */
package com.pelrevex.app;

import android.os.Bundle;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note's thread: every note between the member and the note's sender, oldest first.
 */
public class NoteTrendActivity extends AppCompatActivity {
    /**
     * This exact list object is shared with the adapter. Rows are added to it in place, so
     * replacing it would leave the adapter showing the old list.
     */
    private List<NoteTrendPost> ntList;
    private RecyclerView.Adapter ntadapter;
    ProgressBar pb_notetrend;

    private Profile profile;
    String member_id, note_id, note_from_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notetrend);

        profile = new Profile(this);
        profile.open();
        member_id = profile.returnkeyvalue("member_id");
        profile.close();

        note_id = getIntent().getStringExtra("note_id");
        note_from_id = getIntent().getStringExtra("note_from_id");
        TextView tv_notetrend_from = findViewById(R.id.tv_notetrend_from);
        TextView tv_notetrend_datetime = findViewById(R.id.tv_notetrend_datetime);
        tv_notetrend_from.setText(getIntent().getStringExtra("note_from"));
        tv_notetrend_datetime.setText(getIntent().getStringExtra("note_datetime"));

        RecyclerView rv_notetrend = findViewById(R.id.rv_notetrend);
        pb_notetrend = findViewById(R.id.pb_notetrend);
        ntList = new ArrayList<>();
        // The list must exist before the adapter is built, because the adapter is given this
        // reference.
        ntadapter = new NoteTrendAdapter(this, ntList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_notetrend.setLayoutManager(linearLayoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default.
        rv_notetrend.addItemDecoration(new DividerItemDecoration(rv_notetrend.getContext(), linearLayoutManager.getOrientation()));
        rv_notetrend.setAdapter(ntadapter);

        // This is called last because the request's callback uses both the adapter and the
        // progress bar set up above.
        getNoteTrendData();
    }

    public void getNoteTrendData() {
        // The progress bar is hidden again once a reply has been parsed into rows.
        pb_notetrend.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Each element needs note_message, note_datetime and note_from_id. A
                            // missing key throws JSONException, and the catch only prints it.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject note_obj = jsonArray.getJSONObject(i);
                                NoteTrendPost nt = new NoteTrendPost();
                                nt.setPost(note_obj.getString("note_message"));
                                nt.setTimestamp(note_obj.getString("note_datetime"));
                                nt.setNoteFromID(note_obj.getString("note_from_id"));
                                // Rows are appended, not replaced, so a second call to
                                // getNoteTrendData adds the whole thread again unless the list is
                                // cleared first.
                                ntList.add(nt);
                            }
                            // The adapter has to be told explicitly, because the list was changed
                            // directly rather than through the adapter.
                            ntadapter.notifyDataSetChanged();
                            pb_notetrend.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(NoteTrendActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds these parameters at send time from the fields set in onCreate.
                Map<String, String> params = new HashMap<>();
                params.put("member_id", member_id);
                params.put("note_id", note_id);
                params.put("note_from_id", note_from_id);
                params.put("execute_id", "50");
                return params;
            }
        };
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * One note of the thread, as the server sent it.
     */
    public static class NoteTrendPost {
        /**
         * timestamp holds note_datetime exactly as the server sent it, as text.
         */
        public String post, timestamp, note_from_id;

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

        public String getNoteFromID() {
            return note_from_id;
        }

        public void setNoteFromID(String note_from_id) {
            this.note_from_id = note_from_id;
        }
    }
}
