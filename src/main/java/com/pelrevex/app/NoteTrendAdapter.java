/*
 * Shows the posts of one note trail in a RecyclerView, one inflated row per NoteTrendPost with its
 * text and timestamp. The constructor reads the signed-in member's id once from Profile, and each
 * bind compares that id with the post's sender id to shade the rows that member sent.
 */
package com.pelrevex.app;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NoteTrendAdapter extends RecyclerView.Adapter<NoteTrendAdapter.ViewHolder> {
    private List<NoteTrendActivity.NoteTrendPost> list;
    private List<NoteTrendActivity.NoteTrendPost> ntlist;
    private Context context;
    private Profile profile;
    String member_id;

    /**
     * The adapter keeps the caller's list rather than a copy, so the caller must call a notify
     * method after changing it; member_id stays fixed for the adapter's lifetime.
     */
    public NoteTrendAdapter(Context context, List<NoteTrendActivity.NoteTrendPost> ntlist){
        this.context = context;
        this.ntlist = ntlist;

        profile = new Profile(context);
        profile.open();
        member_id = profile.returnkeyvalue("member_id");
        profile.close();
    }

    @NonNull
    @Override
    public NoteTrendAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.activity_notetrend_singlerow, parent, false);
        return new NoteTrendAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteTrendAdapter.ViewHolder holder, int position) {
    final  NoteTrendActivity.NoteTrendPost nt = ntlist.get(position);
    holder.note_message.setText(nt.getPost());
    holder.note_datetime.setText(nt.getTimestamp());
        System.out.println(member_id);
        System.out.println(nt.getNoteFromID());
        // Highlight notes sent by the current member
        if (Integer.parseInt(member_id) == Integer.parseInt(nt.getNoteFromID())){
            holder.cl_notetrend_singlerow.setBackgroundColor(Color.LTGRAY);
        } else {
            // Rows are recycled, so this branch is needed to clear the gray left on a view that
            // last showed one of the member's own posts.
            holder.cl_notetrend_singlerow.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public int getItemCount() {
        return ntlist.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView note_message, note_datetime;
        public ConstraintLayout cl_notetrend_singlerow;
        public ViewHolder(View view)
        {
            super(view);
            note_message = view.findViewById(R.id.tv_notetrend_message);
            note_datetime = view.findViewById(R.id.tv_notetrend_datetimesent);
            cl_notetrend_singlerow = view.findViewById(R.id.cl_notetrend_singlerow);

        }
    }
}
