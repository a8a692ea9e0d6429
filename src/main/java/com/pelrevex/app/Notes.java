/*
 * Lists the signed-in member's notes. onCreate wires a vertical RecyclerView with dividers to a
 * NotesAdapter over noteList, and every onResume empties that list and fetches it again.
 * getNoteData posts member_id to dashboard.php through the shared Volley queue, parses the JSON
 * array reply into NotesPost objects appended to noteList, and notifies the adapter. The progress
 * bar is shown when a request starts and hidden on every outcome: parsed, malformed or failed.
 */
package com.pelrevex.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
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

public class Notes extends AppCompatActivity {
    private RecyclerView nList;
    private List<NotesPost> noteList;
    private RecyclerView.Adapter noteadapter;

    private LinearLayoutManager linearLayoutManager;
    private DividerItemDecoration dividerItemDecoration;
    ProgressBar pb_notes;

    private Profile profile;
    String member_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        // member_id is read once here and reused by every later fetch through getParams, so a
        // change of member needs the activity to be created again.
        profile = new Profile(this);
        profile.open();
        member_id = profile.returnkeyvalue("member_id");
        profile.close();

        nList = findViewById(R.id.rv_notes_mainlist);
        pb_notes = findViewById(R.id.pb_notes);
        noteList = new ArrayList<>();
        // The adapter holds this same list object, so getNoteData fills it in place and only has
        // to call notifyDataSetChanged.
        noteadapter = new NotesAdapter(this, noteList);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        dividerItemDecoration = new DividerItemDecoration(nList.getContext(), linearLayoutManager.getOrientation());

        // Declares that the RecyclerView's own size does not depend on its adapter contents, so
        // item changes do not make it re-measure itself.
        nList.setHasFixedSize(true);
        nList.setLayoutManager(linearLayoutManager);
        nList.addItemDecoration(dividerItemDecoration);

        nList.setAdapter(noteadapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and on return from NoteTrendActivity, so without
        // this clear each return would append a second copy of every note. Notifying before the
        // fetch keeps the adapter from binding positions that no longer exist.
        noteList.clear();
        noteadapter.notifyDataSetChanged();
        getNoteData();
    }

    public void getNoteData(){
        pb_notes.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a top-level JSON array; an object or a non-JSON
                            // body throws here and leaves the list empty.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each object must carry all five keys. getString throws on a
                                // missing one, which ends the loop with only the earlier rows
                                // added and shown.
                                JSONObject note_obj = jsonArray.getJSONObject(i);
                                String note_id = note_obj.getString("note_id");
                                String note_message = note_obj.getString("note_message");
                                String note_from = note_obj.getString("note_from");
                                String note_from_id = note_obj.getString("note_from_id");
                                String note_datetime = note_obj.getString("note_datetime");

                                NotesPost mydata = new NotesPost();
                                mydata.setNoteID(note_id);
                                mydata.setPostOwner(note_from);
                                mydata.setTimestamp(note_datetime);
                                mydata.setPost(note_message);
                                mydata.setNoteFromID(note_from_id);

                                // Rows keep the server's order; a reply of [] adds nothing and
                                // shows an empty list.
                                noteList.add(mydata);
                            }
                            noteadapter.notifyDataSetChanged();
                            pb_notes.setVisibility(View.INVISIBLE);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            noteadapter.notifyDataSetChanged();
                            pb_notes.setVisibility(View.INVISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors hide the progress bar and show a toast, and
                        // noteList stays as cleared in onResume.
                        pb_notes.setVisibility(View.INVISIBLE);
                        Toast.makeText(Notes.this, error.toString(),Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form body, so member_id is whatever
                // onCreate stored; execute_id is sent as a fixed string.
                Map<String, String> params = new HashMap<>();

                params.put("member_id", member_id);
                params.put("execute_id", "49");

                return params;
            }
        };

        // The app's one RequestQueue. It uses the application context, so it does not hold on to
        // this activity.
        RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Plain holder for one note. getNoteData fills it through the setters and NotesAdapter reads
     * it through the getters, with every value kept as the server's string.
     */
    public static class NotesPost {
        public String post, note_id, timestamp, postowner, note_from_id;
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

        public String getNoteID() {
            return note_id;
        }
        public void setNoteID(String note_id) {
            this.note_id = note_id;
        }

        public String getNoteFromID() { return note_from_id; }
        public void setNoteFromID(String note_from_id) {
            this.note_from_id = note_from_id;
        }

        public NotesPost(String post, String note_id) {
            this.post = post;
            this.note_id = note_id;
            this.timestamp = timestamp;
            this.postowner = postowner;
        }

        /**
         * Used by getNoteData, which sets each field afterwards.
         */
        public NotesPost() {

        }

    }
}
