/*
 * Lists pending posts for review. Each row shows the post as rendered HTML, the owner's name and
 * avatar, and approve and deny buttons. A tap sends a POST to dashboard.php with the board id, the
 * owner id and the signed-in member's id, then removes the row from the shared list at once; the
 * server's reply only decides which toast appears. approvepost and denypost build the same form
 * apart from execute_id and read the reply the same way, but each accepts a different status
 * string as success.
 */
package com.pelrevex.app;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingPostAdapter extends RecyclerView.Adapter<PendingPostAdapter.ViewHolder> {
    /**
     * Looks up the row's views once, when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textPost, textPostOwner, textPostTimeStamp, textlikecount;
        public ImageView ivLike, ivAvatar;
        public Button bt_approve, bt_deny;
        public ViewHolder(View view)
        {
            super(view);
            bt_approve = view.findViewById(R.id.bt_pendingpost_approve);
            bt_deny = view.findViewById(R.id.bt_pendingpost_deny);
            textPostOwner = view.findViewById(R.id.tv_pendingpost_name);
            ivAvatar = view.findViewById(R.id.iv_pendingpost_avatar);

            textPost = view.findViewById(R.id.tv_pendingpost_post);

        }
    }

    private List<MainActivity.ItemAdapter> mList;
    private Context mContext;
    private Profile profile;

    /**
     * Keeps the caller's list, so removals in the click handlers change that list and the caller
     * sees them.
     */
    public PendingPostAdapter(Context mContext, List<MainActivity.ItemAdapter> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_pendingpost_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final PendingPostAdapter.ViewHolder holder, int position) {
        final MainActivity.ItemAdapter item = mList.get(position);

        holder.textPost.setText(item.getPost());
        // Html.fromHtml turns markup in the post into styled text; only API 24 and newer take the
        // mode flag, so older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.textPost.setText(Html.fromHtml(item.getPost(),Html.FROM_HTML_MODE_COMPACT)); // for 24 api and more
        } else {
            holder.textPost.setText(Html.fromHtml(item.getPost())); // or for older api
        }

        holder.textPostOwner.setText(item.getPostOwner());

        // The avatar URL is built from the owner's member id, with the logo as placeholder and as
        // error image and a 200 by 200 circle crop.
        Glide
                .with(mContext)
                .load("https://www.app-backend.example/avatar/" + item.getMemberID() + "_avatar.png")
                .override(200, 200)
                .placeholder(R.drawable.mainlogo)
                .apply(RequestOptions.circleCropTransform())
                .error(R.drawable.mainlogo)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivAvatar);

        holder.bt_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap before the list is laid out again finds the row already gone.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                // The request goes out before the row is removed, and the removal does not wait
                // for the reply. A failed approval therefore shows its toast while the row stays
                // gone from the list.
                approvepost(item.getBoardID(), item.getMemberID());
                // The position is read again at click time because earlier removals shift the
                // rows, while the ids come from the item captured at bind. notifyDataSetChanged
                // then rebinds every row so later positions refresh.
                mList.remove(holder.getAdapterPosition());
                notifyDataSetChanged();
            }
        });

        holder.bt_deny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                // Like approving: the request is sent and the row removed at once.
                denypost(item.getBoardID(), item.getMemberID());
                mList.remove(holder.getAdapterPosition());
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {

        return mList.size();
    }

    /**
     * Sends the approval and reports the outcome in a toast; it returns nothing and does not touch
     * the adapter's list.
     */
    public void approvepost(final String board_id, final String owner_id){
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be an object with a nested "post" object holding
                            // "status". Any other shape throws JSONException and counts as failed.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject postObj = jsonObject.getJSONObject("post");
                            String success = postObj.getString("status");

                            // Success is the exact string "1" in post.status; any other value,
                            // such as "0" or "true", shows the failure toast.
                            if ("1".equals(success)){
                                Toast.makeText(mContext,"Approval Successful",Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(mContext,"Approval Failed",Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext,"Approval Failed",Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors show Volley's error text instead.
                        Toast.makeText(mContext, error.toString(),Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // member_id is read from Profile each time Volley builds the body rather than
                // once, and the profile field is reassigned on each call.
                profile = new Profile(mContext);
                profile.open();
                params.put("member_id",profile.returnkeyvalue("member_id"));
                params.put("owner_id", owner_id);
                params.put("board_id",board_id);
                params.put("execute_id", "32");
                profile.close();

                return params;
            }
        };

        // The app's one RequestQueue.
        RequestQueue requestQueue = CustomFunctions.queue(mContext);
        requestQueue.add(stringRequest);
    }

    /**
     * Mirrors approvepost, with a different execute_id and a different success string.
     */
    public void denypost(final String board_id, final String owner_id){
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                CustomFunctions.url + "/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject postObj = jsonObject.getJSONObject("post");
                            String success = postObj.getString("status");

                            // Deny counts as successful only when post.status is the exact string
                            // "true", so "1" shows "Deny Failed".
                            if ("true".equals(success)){
                                Toast.makeText(mContext,"Deny Successful",Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(mContext,"Deny Failed",Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext,"Deny Failed",Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mContext,error.toString(),Toast.LENGTH_LONG).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                profile = new Profile(mContext);
                profile.open();
                params.put("member_id",profile.returnkeyvalue("member_id"));
                params.put("owner_id", owner_id);
                params.put("board_id",board_id);
                params.put("execute_id", "33");
                profile.close();

                return params;
            }
        };

        // Uses the queue from CustomFunctions, as approvepost does.
        RequestQueue requestQueue = CustomFunctions.queue(mContext);
        requestQueue.add(stringRequest);
    }


}
