/*
 * Binds each trend post into a list row showing its HTML-rendered text, timestamp, owner, circular
 * avatar, like icon and count, plus edit and remove buttons that appear only when the post's
 * member id matches the member id read from Profile at construction. The like, edit and remove
 * actions each POST to dashboard.php through like_toggle, updatepost or removepost, which pass the
 * raw response string to a VolleyCallback. The click handlers then parse that JSON the same way:
 * an error envelope with status "true" shows a toast for code 1 or CustomFunctions.ErrorMessage
 * for code 2. On success they recolour the like icon, replace the edited post, or drop the removed
 * post, and then refresh the adapter. The list passed in is shared with the caller, so those edits
 * and removals change the caller's list as well.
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

public class PostVidTrendAdapter extends RecyclerView.Adapter<PostVidTrendAdapter.ViewHolder> {

    /**
     * Held by reference rather than copied, so set and remove calls below act on the caller's
     * list.
     */
    private List<PostVidTrendActivity.ExpressionTrendPost> ptlist;
    private Context context;
    private Profile profile;
    /**
     * Read once per adapter; it is compared against each post's member id and sent as member_id
     * with every request.
     */
    final String member_id;

    public PostVidTrendAdapter(Context context, List<PostVidTrendActivity.ExpressionTrendPost> ptlistpara) {
        this.context = context;
        this.ptlist = ptlistpara;

        // Profile must be opened before reading and closed afterwards; returnkeyvalue yields null
        // when no member_id row exists.
        profile = new Profile(context);
        profile.open();
        member_id = profile.returnkeyvalue("member_id");
        profile.close();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.activity_posttrend_singlerow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final PostVidTrendActivity.ExpressionTrendPost post = ptlist.get(position);

        holder.textPost.setText(post.getPost());

        // API 24 and later take the flags overload; older releases only have the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.textPost.setText(Html.fromHtml(post.getPost(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.textPost.setText(Html.fromHtml(post.getPost()));
        }

        holder.textPostTimeStamp.setText(post.getTimestamp());
        holder.textPostOwner.setText(post.getPostOwner());

        // Visibility is set in both branches because holders are recycled, and a row would
        // otherwise keep the buttons of the post bound to it before.
        if(!member_id.equals(post.getMemberID())){
                holder.btviewremove.setVisibility(View.GONE);
                holder.btviewedit.setVisibility(View.GONE);
        }
        else{
                holder.btviewremove.setVisibility(View.VISIBLE);
                holder.btviewedit.setVisibility(View.VISIBLE);
        }

        // didlike arrives as a string; "1" gives the blue thumb, and any other number gives the
        // grey one.
        if (Integer.parseInt(post.getDidlike())==1){
            holder.ivLike.setImageResource(R.drawable.thumb_up_blue);
        }
        else{
            holder.ivLike.setImageResource(R.drawable.thumb_up_grey);
        }
        // A count of "0" leaves the text empty instead of showing a zero; "3" shows "3".
        if(Integer.parseInt(post.getLikeCount())>=1){
            holder.textlikecount.setText(post.like_count);
        }
        else{
            holder.textlikecount.setText("");
        }
        // A post whose board_id parses to 0 gets no like icon.
        if(Integer.parseInt(post.board_id)==0){
            holder.ivLike.setVisibility(View.GONE);
        }

        holder.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //now calls back to volleycallback interface.
                like_toggle(post.getTrendID(), new VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                        try {
                            JSONObject jsonobject = new JSONObject(result);

                            // The server reports failures inside an "error" object; codes other
                            // than 1 or 2 produce no message.
                            if ("true".equals(jsonobject.getJSONObject("error").getString("status"))) {
                                Integer error_code = jsonobject.getJSONObject("error").getInt("code");
                                String error_msg = jsonobject.getJSONObject("error").getString("message");

                                if (error_code==1){
                                    Toast.makeText(context,error_msg,Toast.LENGTH_LONG).show();
                                }
                                else if(error_code==2){
                                    CustomFunctions.ErrorMessage(context,error_msg);
                                }

                            } else {

                                // "removed" switches to the grey thumb and "add" to the blue one;
                                // any other status leaves the icon unchanged.
                                String status = jsonobject.getJSONObject("board").getString("status");

                                if(status.equals("removed")){
                                    holder.ivLike.setImageResource(R.drawable.thumb_up_grey);
                                }else if(status.equals("add")){
                                    holder.ivLike.setImageResource(R.drawable.thumb_up_blue);
                                }

                            }

                        } catch (JSONException e) {
                            // A malformed response is only logged, so the user sees no change.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        holder.btviewedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap; its layout's anonymous checkbox is hidden
                // and its button is relabelled UPDATE for editing.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_post);

                final EditText dialogpost_post = dialog.findViewById(R.id.et_dialogpost_post);

                // The window is sized to 90% of the screen width and 70% of its height, e.g.
                // 1080×1920 pixels gives 972×1344.
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
                int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.70);

                dialog.getWindow().setLayout(width, height);

                // Prefills the raw stored text, including any HTML markup, rather than the
                // rendered form.
                dialogpost_post.setText(post.getPost());

                Button bt_dialogpost_post = dialog.findViewById(R.id.bt_dialogpost_post);
                CheckBox cb_postanonymous = dialog.findViewById(R.id.cb_postanonymous);

                cb_postanonymous.setVisibility(View.INVISIBLE);
                bt_dialogpost_post.setText("UPDATE");

                bt_dialogpost_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //now calls back to volleycallback interface.
                        updatepost(post.getTrendID(), dialogpost_post.getText().toString(), new VolleyCallback() {
                            @Override
                            public void onSuccessResponse(String result) {
                                try {
                                    JSONObject jsonobject = new JSONObject(result);

                                    if ("true".equals(jsonobject.getJSONObject("error").getString("status"))) {
                                        Integer error_code = jsonobject.getJSONObject("error").getInt("code");
                                        String error_msg = jsonobject.getJSONObject("error").getString("message");

                                        if (error_code==1){
                                            Toast.makeText(context,error_msg,Toast.LENGTH_LONG).show();
                                        }
                                        else if(error_code==2){
                                            CustomFunctions.ErrorMessage(context,error_msg);
                                        }

                                    } else {

                                        // indexOf matches by equals; if the post is no longer in
                                        // the list (-1), nothing is replaced and only the refresh
                                        // runs.
                                        int index = ptlist.indexOf(post);
                                        // A fresh model copies the old post's fields and takes the
                                        // typed text as its post, so the row rebinds with the new
                                        // text.
                                        PostVidTrendActivity.ExpressionTrendPost pt_model = new PostVidTrendActivity.ExpressionTrendPost();

                                        pt_model.setTrendID(post.getTrendID());
                                        pt_model.setBoardID(post.getBoardID());
                                        pt_model.setMemberID(post.getMemberID());
                                        pt_model.setPost(dialogpost_post.getText().toString());
                                        pt_model.setTimestamp(post.getTimestamp());
                                        pt_model.setPostOwner(post.getPostOwner());
                                        pt_model.setDidlike(post.getDidlike());
                                        pt_model.setLikeCount(post.getLikeCount());

                                        if (index >= 0){
                                            ptlist.set(index, pt_model);
                                        }
                                        // Rebinds every visible row, not just the edited one.
                                        notifyDataSetChanged();

                                        Toast.makeText(context,"Your post has been updated.",Toast.LENGTH_LONG).show();
                                        // The dialog closes only after a successful update; on a
                                        // server error it stays open with the typed text.
                                        dialog.dismiss();

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Unlike the like and remove paths, a parse failure here is
                                    // also shown to the user.
                                    Toast.makeText(context,e.toString(),Toast.LENGTH_LONG).show();
                                }
                            }
                        });


                    }
                });

                dialog.show();

            }

        });

        holder.btviewremove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("REMOVE POST");
                // The confirmation quotes the post's raw text, not the HTML-rendered version.
                alertDialogBuilder
                        .setMessage("Are you sure you want to remove post?" + "\n\n" +post.getPost())
                        .setPositiveButton("CANCEL",new DialogInterface.OnClickListener() {
                            // The button labelled CANCEL only cancels the dialog; removal happens
                            // from the one labelled YES.
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                alertDialogBuilder.setNegativeButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                System.out.println(post.getTrendID());

                                //now calls back to volleycallback interface.
                                removepost(post.getTrendID(), new VolleyCallback() {
                                    @Override
                                    public void onSuccessResponse(String result) {

                                        try {
                                            JSONObject jsonobject = new JSONObject(result);

                                            if ("true".equals(jsonobject.getJSONObject("error").getString("status"))) {

                                                Integer error_code = jsonobject.getJSONObject("error").getInt("code");
                                                String error_msg = jsonobject.getJSONObject("error").getString("message");

                                                if (error_code==1){
                                                    Toast.makeText(context,error_msg,Toast.LENGTH_LONG).show();
                                                }
                                                else if(error_code==2){
                                                    CustomFunctions.ErrorMessage(context,error_msg);
                                                }

                                            } else {

                                                // Removes by equals and then rebinds the whole list,
                                                // so the positions of later rows shift up.
                                                ptlist.remove(post);
                                                notifyDataSetChanged();
                                                Toast.makeText(context,"Your comment has been remove and added to archive.",Toast.LENGTH_LONG).show();
                                                dialog.dismiss();

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        });
                alertDialogBuilder.create().show();

            }
        });

        // The avatar image name is built from the post's member id; it is circle-cropped at
        // 200×200, with mainlogo shown while loading and on failure, and is cached in memory and
        // on disk.
        Glide.with(context)
                .load("https://www.app-backend.example/avatar/"+post.getMemberID()+"_avatar.png")
                .override(200,200)
                .placeholder(R.drawable.mainlogo)
                .apply(RequestOptions.circleCropTransform())
                .error(R.drawable.mainlogo)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivAvatar);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so removals done above take effect after
        // notifyDataSetChanged.
        return ptlist.size();
    }

    /**
     * Looks up each row's views once, so onBindViewHolder can reuse them when the row is recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textPost,textPostTimeStamp,textPostOwner,textlikecount;
        public ImageView ivAvatar,ivLike;
        public Button btviewedit,btviewremove;

        public ViewHolder(View view) {
            super(view);

            textPost = view.findViewById(R.id.tv_posttrend_singlerow_post);
            textPostTimeStamp = view.findViewById(R.id.tv_posttrend_imagerow_timestamp);
            textPostOwner = view.findViewById(R.id.tv_posttrend_imagerow_name);
            ivAvatar = view.findViewById(R.id.iv_posttrend_imagerow_avatar);
            btviewedit = view.findViewById(R.id.bt_posttrend_imagerow_edit);
            btviewremove = view.findViewById(R.id.bt_posttrend_imagerow_remove);

            ivLike = view.findViewById(R.id.iv_posttrend_imagerow_like);
            textlikecount = view.findViewById(R.id.tv_posttrend_imagerow_likecount);
        }
    }

    /**
     * Called only when Volley delivers a response; on a network or HTTP error the request methods
     * show a toast and never call back, so the calling UI stays as it was.
     */
    public interface VolleyCallback{
        void onSuccessResponse(String result);
    }

    /**
     * Sends member_id, the trend id and a fixed execute_id as form fields; the server's reply goes
     * to the callback unchanged.
     */
    public void like_toggle(final String trend_id, final VolleyCallback callback) {

        String url = CustomFunctions.url + "/dashboard.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        callback.onSuccessResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context,error.toString(),Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id", member_id);
                params.put("trend_id", trend_id);
                params.put("execute_id", "44");
                return params;
            }
        };

        // The request runs asynchronously on the queue from CustomFunctions.queue, and Volley
        // delivers the listeners on the main thread.
        CustomFunctions.queue(context).add(stringRequest);

    }

    /**
     * The post id is sent under the trend_id key along with its own fixed execute_id.
     */
    public void removepost(final String post_id, final VolleyCallback callback) {

        String url = CustomFunctions.url + "/dashboard.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        callback.onSuccessResponse(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(context,error.toString(),Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id", member_id);
                params.put("execute_id", "13");
                params.put("trend_id", post_id);
                return params;
            }
        };

        CustomFunctions.queue(context).add(stringRequest);

    }

    /**
     * Sends the edited text unchanged as the post field, together with the trend id and member id.
     */
    public void updatepost(final String post_id, final String post, final VolleyCallback callback) {

        String url = CustomFunctions.url + "/dashboard.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        callback.onSuccessResponse(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(context,error.toString(),Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id", member_id);
                params.put("execute_id", "14");
                params.put("post", post);
                params.put("trend_id", post_id);
                return params;
            }
        };

        CustomFunctions.queue(context).add(stringRequest);

    }

}
