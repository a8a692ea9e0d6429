/*
 * Binds NotesPost items to rows that show the sender name, time, message and a round avatar
 * fetched by sender id. Tapping a note's message text opens NoteTrendActivity for that note. The
 * list is the caller's own and is read at bind time.
 */
package com.pelrevex.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {
    private List<Notes.NotesPost> list;
    private Context context;
    private Profile profile;

    final String member_id;

    public NotesAdapter(Context context, List<Notes.NotesPost> list) {
        this.context = context;
        this.list = list;

        profile = new Profile(context);
        profile.open();
        member_id = profile.returnkeyvalue("member_id");
        profile.close();

    }

    /**
     * Caches the row's views so findViewById runs once per inflated row, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_note_from, note_TimeStamp, note_message;
        public ImageView iv_note_from;

        public ViewHolder(View view) {
            super(view);
            tv_note_from = view.findViewById(R.id.tv_activity_notes_single_firstname);
            note_TimeStamp = view.findViewById(R.id.tv_activity_notes_single_datetime);
            note_message = view.findViewById(R.id.tv_activity_notes_single_message);
            iv_note_from = view.findViewById(R.id.iv_activity_notes_single);

        }
    }

    @NonNull
    @Override
    public NotesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.activity_notes_singlerow, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NotesAdapter.ViewHolder holder, int position) {
        final Notes.NotesPost mynotes = list.get(position);

        holder.tv_note_from.setText(mynotes.getPostOwner());
        holder.note_TimeStamp.setText(mynotes.getTimestamp());
        holder.note_message.setText(mynotes.getPost());

        // The avatar URL is built from the sender id. Glide shows the logo while loading and if
        // the fetch fails, scales to 200 by 200, crops to a circle, and keeps both the source and
        // the result in its disk cache.
        Glide
                .with(context)
                .load("https://www.app-backend.example/avatar/" + mynotes.getNoteFromID() + "_avatar.png")
                .override(200, 200)
                .placeholder(R.drawable.mainlogo)
                .apply(RequestOptions.circleCropTransform())
                .error(R.drawable.mainlogo)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.iv_note_from);

        // Only the message text is clickable. Each bind sets a new listener that replaces the old
        // one and captures this row's note.
        holder.note_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the selected note in NoteTrendActivity
                Intent i = new Intent(context, NoteTrendActivity.class);
                // If NoteTrendActivity is already on the back stack, the activities above it are
                // closed.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The message body is not passed; the extras carry only the id, sender id, sender
                // name and time.
                i.putExtra("note_id", mynotes.getNoteID());
                i.putExtra("note_from_id", mynotes.getNoteFromID());
                i.putExtra("note_from", mynotes.getPostOwner());
                i.putExtra("note_datetime", mynotes.getTimestamp());

                context.startActivity(i);

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
