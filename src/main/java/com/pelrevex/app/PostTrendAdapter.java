/*
 * Shows a list of trend posts in a RecyclerView and lets the signed-in member act on each row.
 * Rows owned by that member get edit and remove buttons, and other rows get a like icon. Each
 * action calls one of three request methods, which send a form POST through Volley to the
 * dashboard endpoint with the member id read in the constructor. The row's callback then reads the
 * JSON error envelope and changes the icon or the shared ptlist. After a list change it calls
 * notifyDataSetChanged so every visible row is bound again from the list.
 */
package com.pelrevex.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelrevex.app.PostTrendActivity.ExpressionTrendPost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds ExpressionTrendPost items to rows inflated from activity_posttrend_singlerow, and handles
 * the network calls that those rows trigger.
 */
public class PostTrendAdapter extends RecyclerView.Adapter<PostTrendAdapter.ViewHolder> {



    private Context context;
    /**
     * The list is held by reference, so edits and removals made here also change the caller's
     * list, and the caller's changes show up here.
     */
    private List<ExpressionTrendPost> ptlist;

    private Profile profile;
    /**
     * Set once, in the constructor. If the stored member id changes later, a new adapter is needed
     * for the rows to pick it up.
     */
    final  String member_id;

    /**
     * Looks up each child view once per inflated row, so binding a recycled row needs no more
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textPost;
        public TextView textPostTimeStamp;
        public TextView textPostOwner;
        public ImageView ivAvatar;
        public Button btviewedit;
        public Button btviewremove;
        public ImageView ivLike;
        public TextView textlikecount;

        public ViewHolder(View v) {
            super(v);
            textPost = v.findViewById(R.id.tv_posttrend_singlerow_post);
            textPostTimeStamp = v.findViewById(R.id.tv_posttrend_imagerow_timestamp);
            textPostOwner = v.findViewById(R.id.tv_posttrend_imagerow_name);
            ivAvatar = v.findViewById(R.id.iv_posttrend_imagerow_avatar);
            btviewedit = v.findViewById(R.id.bt_posttrend_imagerow_edit);
            btviewremove = v.findViewById(R.id.bt_posttrend_imagerow_remove);
            ivLike = v.findViewById(R.id.iv_posttrend_imagerow_like);
            textlikecount = v.findViewById(R.id.tv_posttrend_imagerow_likecount);


        }
    }

    /**
     * Opens the Profile store just long enough to read member_id and closes it before returning;
     * the store is not used again afterwards.
     */
    public PostTrendAdapter(Context mContext, List<ExpressionTrendPost> ptlist) {
        this.context = mContext;
        this.ptlist = ptlist;
        profile = new Profile(context);
        profile.open();
        member_id = profile.returnkeyvalue("member_id");
        profile.close();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params, while leaving
        // RecyclerView to attach the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_posttrend_singlerow, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Declared final so the click listeners below can capture it. Each bind sets new listeners
        // on the holder, replacing those from the row's earlier post.
        final ExpressionTrendPost post = ptlist.get(position);

        holder.textPost.setText(post.getPost());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The post text is treated as HTML. API 24 and above use the compact mode flag, and
            // older versions use the one-argument form.
            holder.textPost.setText(Html.fromHtml(post.getPost(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.textPost.setText(Html.fromHtml(post.getPost()));
        }

        holder.textPostTimeStamp.setText(post.getTimestamp());
        holder.textPostOwner.setText(post.getPostOwner());



        // Both branches set all three views, so a recycled holder never keeps the buttons left by
        // its previous post. member_id is the receiver of equals, so a null stored id would throw
        // here.
        if(!member_id.equals(post.getMemberID())){
            holder.btviewremove.setVisibility(View.GONE);
            holder.btviewedit.setVisibility(View.GONE);
            holder.ivLike.setVisibility(View.VISIBLE);
        }else {
            holder.ivLike.setVisibility(View.GONE);
            holder.btviewremove.setVisibility(View.VISIBLE);
            holder.btviewedit.setVisibility(View.VISIBLE);
        }


        // SET MEMBER LIKE;
        if(Integer.parseInt(post.getDidlike()) == 1){
            holder.ivLike.setImageResource(R.drawable.thumb_up_blue);
        }else{
            holder.ivLike.setImageResource(R.drawable.thumb_up_grey);
        }

        // SET LIKE COUNT
        if(Integer.parseInt(post.getLikeCount()) >= 1){
            holder.textlikecount.setText(post.like_count);
        }else{
            holder.textlikecount.setText("");
        }

        // NO LIKE BUTTON FOR POSTS WITHOUT A BOARD
        if(Integer.parseInt(post.board_id) == 0){
            holder.ivLike.setVisibility(View.GONE);
        }
        
        holder.ivLike.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // On success only the icon changes. The like count text and the post's didlike
                // value are not changed, so a later rebind shows the values the list still holds.
                like_toggle(post.getTrendID(), new VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            JSONObject jobj = new JSONObject(result);
                            // The server reports failure with the status string "true". Code 1
                            // shows a toast, code 2 shows the ErrorMessage dialog, and any other
                            // code shows nothing. A response that fails to parse only prints a
                            // stack trace.
                            if (jobj.getJSONObject("error").getString("status").equals("true")) {

                                Integer code = jobj.getJSONObject("error").getInt("code");
                                String message = jobj.getJSONObject("error").getString("message");
                                if (code == 1) {
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                } else if (code == 2) {
                                    CustomFunctions.ErrorMessage(context, message);
                                }
                            } else {
                                // "removed" turns the icon grey and "add" turns it blue. Any other
                                // status leaves the icon unchanged.
                                String status = jobj.getJSONObject("board").getString("status");

                                if(status.equals("removed")){
                                    holder.ivLike.setImageResource(R.drawable.thumb_up_grey);

                                }else if(status.equals("add")){
                                    holder.ivLike.setImageResource(R.drawable.thumb_up_blue);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });


        holder.btviewedit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // POPOUT DIALOG FOR POST EDUITING
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_post);

                final EditText dialogpost_post = dialog.findViewById(R.id.et_dialogpost_post);
                // The dialog takes 90% of the screen width and 70% of the height. On a 1080 by
                // 2340 screen that is (int)972.0 = 972 and (int)1638.0 = 1638 pixels.
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels*0.90);
                int height = (int) (context.getResources().getDisplayMetrics().heightPixels*0.70);
                dialog.getWindow().setLayout(width, height);
                // Fills the editor with the raw post string, so any HTML markup shows as text and
                // is sent back unchanged unless the member edits it.
                dialogpost_post.setText(post.getPost());

                Button btPost = dialog.findViewById(R.id.bt_dialogpost_post);
                CheckBox btAnonymousPost = dialog.findViewById(R.id.cb_postanonymous);
                // INVISIBLE rather than GONE, so the checkbox keeps its space in the dialog
                // layout.
                btAnonymousPost.setVisibility(View.INVISIBLE);
                btPost.setText("UPDATE");
                btPost.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The text is read when UPDATE is pressed. The same text is read again in
                        // the callback, so changes typed while the request is in flight end up in
                        // the list but not on the server.
                        updatepost(post.getTrendID(), dialogpost_post.getText().toString(), new VolleyCallback() {
                            @Override
                            public void onSuccessResponse(String result) {
                                try {
                                    JSONObject jobj = new JSONObject(result);
                                    if (jobj.getJSONObject("error").getString("status").equals("true")) {

                                        Integer code = jobj.getJSONObject("error").getInt("code");
                                        String message = jobj.getJSONObject("error").getString("message");

                                        if (code == 1) {
                                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                        } else if (code == 2) {
                                            CustomFunctions.ErrorMessage(context, message);
                                        }

                                    } else {
                                        // indexOf finds the post by equals. If the post has
                                        // already left the list, the index is -1 and the list
                                        // stays the same, but it is still redrawn and the toast
                                        // still shows.
                                        int index = ptlist.indexOf(post);
                                        // Builds a new object instead of changing the old one,
                                        // copying every field except the post text from the old
                                        // post.
                                        ExpressionTrendPost updatedpost = new ExpressionTrendPost();

                                        updatedpost.setTrendID(post.getTrendID());
                                        updatedpost.setBoardID(post.getBoardID());
                                        updatedpost.setMemberID(post.getMemberID());
                                        updatedpost.setPost(dialogpost_post.getText().toString());
                                        updatedpost.setTimestamp(post.getTimestamp());
                                        updatedpost.setPostOwner(post.getPostOwner());
                                        updatedpost.setDidlike(post.getDidlike());
                                        updatedpost.setLikeCount(post.getLikeCount());

                                        if (index >= 0) {
                                            ptlist.set(index, updatedpost);
                                        }
                                        // Rebinds every row, not only the changed one, which also
                                        // restores the like icon and count from the list.
                                        notifyDataSetChanged();
                                        Toast.makeText(context, "Your post has been updated.", Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

        });
                dialog.show();

            }

        });


        holder.btviewremove.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("REMOVE POST");
                // The confirmation shows the raw post string, without the HTML rendering used in
                // the row.
                builder.setMessage("Are you sure you want to remove post?\n\n" + post.getPost());
                // The positive button only cancels; the request is sent from the negative button.
                builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println(post.getTrendID());
                        removepost(post.getTrendID(), new VolleyCallback() {
                            @Override
                            public void onSuccessResponse(String result) {
                                try {
                                    JSONObject jobj = new JSONObject(result);
                                    if (jobj.getJSONObject("error").getString("status").equals("true")) {

                                        Integer code = jobj.getJSONObject("error").getInt("code");
                                        String message = jobj.getJSONObject("error").getString("message");

                                        if (code == 1) {
                                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                        } else if (code == 2) {
                                            CustomFunctions.ErrorMessage(context, message);
                                        }

                                    } else {
                                        // remove(Object) takes out the first element equal to
                                        // post. If nothing matches, the list stays the same and
                                        // the toast still shows.
                                        ptlist.remove(post);
                                        notifyDataSetChanged();
                                        Toast.makeText(context, "Your comment has been remove and added to archive.", Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();


            }

        });

        // The avatar is looked up by the post owner's member id and cropped to a circle at 200 by
        // 200. The logo is used both while loading and when loading fails, and the image can come
        // from the memory or disk cache.
        Glide.with(context).load( "https://www.socialboard.example/avatar/" + post.getMemberID() + "_avatar.png")
                .override(200, 200)
                .placeholder(R.drawable.mainlogo)
                .apply(RequestOptions.circleCropTransform())
                .error(R.drawable.mainlogo)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivAvatar);



    }


    @Override
    public int getItemCount() {
        // Reads the live list size, so it always matches the edits made in the callbacks.
        return ptlist.size();
    }


    //////////////// LIKE TOGGLE REQUEST //////////////////////
    public void like_toggle(final String trend_id, final VolleyCallback callback){
        // Volley calls getParams below when it builds the form body. The callback runs only on a
        // successful HTTP response, so on a network error the toast appears and the row is left as
        // it was.
        String url = CustomFunctions.url + "/dashboard.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        callback.onSuccessResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error handler shows error.toString() and never calls the callback,
                        // so the caller's JSON handling does not run on failure.
                        Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // the POST parameters:
                params.put("member_id", member_id);
                params.put("trend_id", trend_id);
                params.put("execute_id", "44"); // LIKE TOGGLE
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(context);
        queue.add(request);
    }
    //////////////// LIKE TOGGLE REQUEST //////////////////////


    //////////////// REMOVE POST REQUEST //////////////////////
    public void removepost(final String post_id, final VolleyCallback callback){
        // The post id is sent under the trend_id key, the same key that like_toggle and updatepost
        // use for the post.
        String url = CustomFunctions.url + "/dashboard.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        callback.onSuccessResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // the POST parameters:
                params.put("member_id", member_id);
                params.put("execute_id", "13"); // REMOVE POST
                params.put("trend_id", post_id);
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(context);
        queue.add(request);
    }
    //////////////// REMOVE POST REQUEST //////////////////////


    //////////////// UPDATE POST REQUEST //////////////////////
    public void updatepost(final String trend_id, final String post, final VolleyCallback callback){
        // Sends the edited text under the post key, together with the member id and trend id.
        String url = CustomFunctions.url + "/dashboard.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        callback.onSuccessResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // the POST parameters:
                params.put("member_id", member_id);
                params.put("execute_id", "14"); // UPDATE POST
                // The text goes into the form body as given, and the adapter itself adds no
                // escaping or trimming.
                params.put("post", post);
                params.put("trend_id", trend_id);
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(context);
        queue.add(request);
    }
    //////////////// UPDATE POST REQUEST //////////////////////

    public interface VolleyCallback{
        void onSuccessResponse(String result);
    }

}
