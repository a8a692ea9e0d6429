/*
 * Loads the signed-in member's profile from the server into an edit form, sends edited fields
 * back, and runs a dialog for changing the password. onCreate reads member_id from the local
 * Profile store, then retriveinformation posts to dashboard.php and fills the fields and
 * current_emailaddress from the reply. The submit button checks the fields, then either posts the
 * update directly or, when the email differs from current_emailaddress, asks the user, calls
 * check_emailexist, and posts only if the address is free. The password dialog chains
 * check_password and then new_password through VolleyCallback. member_id must be set before any
 * request is queued, because every getParams reads it when the request is sent.
 */
package com.pelrevex.app;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {
    /**
     * Local key-value store; it is opened only long enough to read the member values in onCreate.
     */
    private Profile profile;
    ProgressBar pb_editprofile;
    /**
     * Form fields; their text is read again inside each getParams, so the values sent are those on
     * screen when Volley builds the request body.
     */
    EditText et_editprofile_firstname,et_editprofile_lastname,et_editprofile_alias,et_editprofile_emailaddress,et_editprofile_message;
    Button bt_editprofile_changepassword,bt_editprofile_submit;
    /**
     * current_emailaddress stays null until the retrieve reply arrives; until then the email
     * comparison on submit never matches, so any submit takes the email-change path.
     */
    String member_id,profile_level,current_emailaddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before retriveinformation runs, because its response listener writes
        // straight into these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);

        pb_editprofile = findViewById(R.id.pb_editprofile);
        et_editprofile_firstname = findViewById(R.id.et_editprofile_firstname);
        et_editprofile_lastname = findViewById(R.id.et_editprofile_lastname);
        et_editprofile_alias = findViewById(R.id.et_editprofile_alias);
        et_editprofile_emailaddress = findViewById(R.id.et_editprofile_emailaddress);
        et_editprofile_message = findViewById(R.id.et_editprofile_personalmessage);
        bt_editprofile_changepassword = findViewById(R.id.bt_editprofile_changepassword);
        bt_editprofile_submit = findViewById(R.id.bt_editprofile_submit);

        // Reads member_id and profile_level between open and close on the same Profile instance,
        // so the store is not left open afterwards.
        profile = new Profile(this);
        profile.open();
        member_id = profile.returnkeyvalue("member_id");
        profile_level = profile.returnkeyvalue("profile_level");
        profile.close();

        // Called after member_id is read, so the retrieve request carries the member id rather
        // than null.
        retriveinformation();


        // Builds a fresh password dialog on each click; the three inputs are final locals so the
        // nested listeners can read them when the callbacks fire.
        bt_editprofile_changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(EditProfileActivity.this);
                dialog.setContentView(R.layout.dialog_changepassword);
                // Sizes the dialog from the screen: on a 1080 by 2280 pixel display this gives 972
                // by 912 pixels, with the fractions truncated by the int cast.
                int width = (int)(getResources().getDisplayMetrics().widthPixels*0.90);
                int height = (int)(getResources().getDisplayMetrics().heightPixels*0.40);
                dialog.getWindow().setLayout(width,height);
                // These inputs belong to this dialog instance only, so each opening starts empty.
                final EditText currentpw,newpw,renewpw;
                currentpw = dialog.findViewById(R.id.et_changepassword_current);
                newpw = dialog.findViewById(R.id.et_changepassword_new);
                renewpw = dialog.findViewById(R.id.et_changepassword_renew);
                Button bt_submit = dialog.findViewById(R.id.bt_changepassword_submit);
                bt_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order and stop at the first failure, showing one toast:
                        // current password, new password, retyped password, then whether the two
                        // new entries match exactly, including case and spaces.
                        if (currentpw.getText().toString().isEmpty()){
                            Toast.makeText(EditProfileActivity.this,"Current password is required",Toast.LENGTH_LONG).show();
                        } else {
                            if (newpw.getText().toString().isEmpty()){
                                Toast.makeText(EditProfileActivity.this,"New password is required",Toast.LENGTH_LONG).show();
                            } else {
                                if (renewpw.getText().toString().isEmpty()){
                                    Toast.makeText(EditProfileActivity.this,"Must re-type password for confirmation",Toast.LENGTH_LONG).show();
                                } else {
                                    if (!newpw.getText().toString().equals(renewpw.getText().toString())){
                                        Toast.makeText(EditProfileActivity.this,"Password don't match. Please confirm",Toast.LENGTH_LONG).show();
                                    } else {
                                        // Sends the typed current password for checking;
                                        // new_password is only queued from inside this callback,
                                        // so the new password is never sent unless the server
                                        // reports the current one as correct.
                                        check_password(currentpw.getText().toString(), new VolleyCallback() {
                                            @Override
                                            public void onSuccessResponse(String result) {
                                                try {
                                                    // Expects a reply shaped like
                                                    // {"password":{"status":true}}; a missing key or a
                                                    // non-boolean status throws, and the catch below
                                                    // shows the exception text.
                                                    JSONObject jsonobject = new JSONObject(result);
                                                    Boolean password_status = jsonobject.getJSONObject("password").getBoolean("status");
                                                    if (!password_status){
                                                        Toast.makeText(EditProfileActivity.this,"Current password is not correct",Toast.LENGTH_LONG).show();
                                                    } else {
                                                        //update new password
                                                        new_password(newpw.getText().toString(), new VolleyCallback() {
                                                            @Override
                                                            public void onSuccessResponse(String result) {
                                                                try {
                                                                    // Reads error.status with getString, which in
                                                                    // Android's org.json turns a boolean true into the
                                                                    // text "true", so either a JSON string or a boolean
                                                                    // matches the comparison below.
                                                                    JSONObject error = new JSONObject(result).getJSONObject("error");
                                                                    if ("true".equals(error.getString("status"))) {
                                                                        // Shows the server's own message and keeps the
                                                                        // dialog open so the user can retry.
                                                                        Toast.makeText(EditProfileActivity.this,error.getString("message"),Toast.LENGTH_LONG).show();
                                                                    } else {
                                                                        // The dialog closes only on a reply whose error
                                                                        // status is anything other than "true".
                                                                        dialog.dismiss();
                                                                        Toast.makeText(EditProfileActivity.this,"You're password has been updated",Toast.LENGTH_LONG).show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    // A reply that cannot be parsed is only logged; the
                                                                    // dialog stays open with no toast.
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    // Reached when the check reply is not JSON or lacks
                                                    // password.status.
                                                    e.printStackTrace();
                                                    Toast.makeText(EditProfileActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
                // Shown last, after every listener inside the dialog is wired.
                dialog.show();
            }
        });

        // Validates in order (first name, last name, email present, email format) and shows a
        // toast for the first failure; the alias and message fields may be left empty.
        bt_editprofile_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(et_editprofile_firstname.getText().toString().isEmpty()){
                    Toast.makeText(EditProfileActivity.this,"firstname required",Toast.LENGTH_LONG).show();
                } else {
                    if(et_editprofile_lastname.getText().toString().isEmpty()){
                        Toast.makeText(EditProfileActivity.this,"lastname required",Toast.LENGTH_LONG).show();
                    } else {
                        if(et_editprofile_emailaddress.getText().toString().isEmpty()){
                            Toast.makeText(EditProfileActivity.this,"emailaddress required",Toast.LENGTH_LONG).show();
                        } else {
                            // Format is tested only once the field is known to be non-empty, so an
                            // empty value always gets the "required" toast.
                            boolean valid = isEmailValid(et_editprofile_emailaddress.getText().toString());
                            if (!valid){
                                Toast.makeText(EditProfileActivity.this,"valid email address required",Toast.LENGTH_LONG).show();
                            } else {
                                // Plain string equality against the address loaded from the
                                // server, so a change of letter case alone counts as a new
                                // address.
                                if (!et_editprofile_emailaddress.getText().toString().equals(current_emailaddress)){
                                    // The update is only attempted after the user taps YES;
                                    // closing the alert without it sends nothing.
                                    new CFAlertDialog.Builder(EditProfileActivity.this)
                                            .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                            .setTitle("Email Address Change")
                                            .setMessage("It looks like you are updating your email address. We will need to send you a verification email to the new address before the update can be successful. Is that ok?")
                                            .addButton("YES", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END, (dialog, which) -> {
                                                // Asks the server whether the new address is in use
                                                // before anything is saved; errors from this request
                                                // only toast, and the callback is not called.
                                                check_emailexist(et_editprofile_emailaddress.getText().toString(), new VolleyCallback() {
                                                    @Override
                                                    public void onSuccessResponse(String result) {
                                                        try {
                                                            JSONObject jsonobject = new JSONObject(result);
                                                            // Expects {"emailaddress":{"exist":n}}; only n equal
                                                            // to 1 blocks the update, and any other number lets
                                                            // it go ahead.
                                                            Integer exist = jsonobject.getJSONObject("emailaddress").getInt("exist");
                                                            if (exist == 1){
                                                                new CFAlertDialog.Builder(EditProfileActivity.this)
                                                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                                                        .setTitle("Expressions")
                                                                        .setMessage("Unfortunately, the email address " + et_editprofile_emailaddress.getText().toString() + " is already taken by another member. Please try again.")
                                                                        .addButton("OKAY", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END, (dialog2, which2) -> {
                                                                            // Puts the loaded address back into the field, so a
                                                                            // second submit without edits takes the
                                                                            // unchanged-email path.
                                                                            et_editprofile_emailaddress.setText(current_emailaddress);
                                                                            dialog2.dismiss();
                                                                        })
                                                                        .show();
                                                            } else {
                                                                //update
                                                                pb_editprofile.setVisibility(View.VISIBLE);
                                                                //disable submit button
                                                                bt_editprofile_submit.setEnabled(false);
                                                                // The button is disabled and grayed while the
                                                                // request is in flight, so repeated taps cannot
                                                                // queue more updates; both the response and error
                                                                // listeners enable it again.
                                                                bt_editprofile_submit.setBackgroundColor(Color.DKGRAY);
                                                                // Posts the edited profile; this body and its
                                                                // handling are the same as in the unchanged-email
                                                                // branch below.
                                                                StringRequest stringrequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php", new com.android.volley.Response.Listener<String>() {
                                                                    @Override
                                                                    public void onResponse(String response) {
                                                                        // Runs on any HTTP success, so the button is
                                                                        // re-enabled before the reply body is parsed.
                                                                        pb_editprofile.setVisibility(View.INVISIBLE);
                                                                        //enable submit button
                                                                        bt_editprofile_submit.setEnabled(true);
                                                                        bt_editprofile_submit.setBackgroundColor(Color.parseColor("#33B5E5"));
                                                                        try {
                                                                            JSONObject jsonobject = new JSONObject(response);
                                                                            // Success is judged from profile.status in the body,
                                                                            // not from the HTTP result; a body without that key
                                                                            // falls into the catch and shows the same failure
                                                                            // toast.
                                                                            Boolean profile_status = jsonobject.getJSONObject("profile").getBoolean("status");
                                                                            if (profile_status){
                                                                                Toast.makeText(EditProfileActivity.this,"Update Successful",Toast.LENGTH_LONG).show();
                                                                            } else {
                                                                                Toast.makeText(EditProfileActivity.this,"Failed to update. Wait a few minutes and try again.",Toast.LENGTH_LONG).show();
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                            Toast.makeText(EditProfileActivity.this,"Failed to update. Wait a few minutes and try again.",Toast.LENGTH_LONG).show();
                                                                        }
                                                                    }
                                                                }, new com.android.volley.Response.ErrorListener() {
                                                                    @Override
                                                                    public void onErrorResponse(VolleyError error) {
                                                                        // Network or HTTP failures undo the loading state
                                                                        // the same way as a response does and show Volley's
                                                                        // error text.
                                                                        pb_editprofile.setVisibility(View.INVISIBLE);
                                                                        bt_editprofile_submit.setEnabled(true);
                                                                        bt_editprofile_submit.setBackgroundColor(Color.parseColor("#33B5E5"));
                                                                        Toast.makeText(EditProfileActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                                                    }
                                                                }){
                                                                    @Override
                                                                    protected Map<String,String> getParams(){
                                                                        Map<String,String> params = new HashMap<String, String>();
                                                                        //POST parameters
                                                                        params.put("member_id",member_id);
                                                                        // Each request to dashboard.php carries a different
                                                                        // execute_id value alongside member_id.
                                                                        params.put("execute_id","26");
                                                                        params.put("firstname",et_editprofile_firstname.getText().toString());
                                                                        params.put("lastname",et_editprofile_lastname.getText().toString());
                                                                        params.put("alias",et_editprofile_alias.getText().toString());
                                                                        params.put("emailaddress",et_editprofile_emailaddress.getText().toString());
                                                                        params.put("message",et_editprofile_message.getText().toString());
                                                                        return params;
                                                                    }
                                                                };
                                                                // The queue comes from CustomFunctions using the
                                                                // application context, so the request is not tied to
                                                                // this activity's context.
                                                                RequestQueue queue = CustomFunctions.queue(getApplicationContext());
                                                                queue.add(stringrequest);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                // Runs right after the check is queued, so the
                                                // confirmation alert closes before the server
                                                // answers.
                                                dialog.dismiss();
                                            })
                                            .show();
                                } else {
                                    //update
                                    pb_editprofile.setVisibility(View.VISIBLE);
                                    //disable submit button
                                    bt_editprofile_submit.setEnabled(false);
                                    bt_editprofile_submit.setBackgroundColor(Color.DKGRAY);
                                    // Same request as in the email-change branch, sent without the
                                    // check or the confirmation.
                                    StringRequest stringrequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php", new com.android.volley.Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Loading state is cleared before parsing, so a
                                            // malformed reply still leaves the button usable.
                                            pb_editprofile.setVisibility(View.INVISIBLE);
                                            //enable submit button
                                            bt_editprofile_submit.setEnabled(true);
                                            bt_editprofile_submit.setBackgroundColor(Color.parseColor("#33B5E5"));
                                            try {
                                                JSONObject jsonobject = new JSONObject(response);
                                                // The same profile.status rule decides between the
                                                // success and failure toasts here.
                                                Boolean profile_status = jsonobject.getJSONObject("profile").getBoolean("status");
                                                if (profile_status){
                                                    Toast.makeText(EditProfileActivity.this,"Update Successful",Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(EditProfileActivity.this,"Failed to update. Wait a few minutes and try again.",Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(EditProfileActivity.this,"Failed to update. Wait a few minutes and try again.",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Restores the button and hides the progress bar so
                                            // the user can submit again after a network error.
                                            pb_editprofile.setVisibility(View.INVISIBLE);
                                            bt_editprofile_submit.setEnabled(true);
                                            bt_editprofile_submit.setBackgroundColor(Color.parseColor("#33B5E5"));
                                            Toast.makeText(EditProfileActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                        }
                                    }){
                                        @Override
                                        protected Map<String,String> getParams(){
                                            Map<String,String> params = new HashMap<String, String>();
                                            //POST parameters
                                            params.put("member_id",member_id);
                                            // The same execute_id as the email-change update, so
                                            // the server gets identical parameters on both paths.
                                            params.put("execute_id","26");
                                            params.put("firstname",et_editprofile_firstname.getText().toString());
                                            params.put("lastname",et_editprofile_lastname.getText().toString());
                                            params.put("alias",et_editprofile_alias.getText().toString());
                                            params.put("emailaddress",et_editprofile_emailaddress.getText().toString());
                                            params.put("message",et_editprofile_message.getText().toString());
                                            return params;
                                        }
                                    };
                                    // Fire and forget: the outcome reaches the user only through
                                    // the listeners above.
                                    RequestQueue queue = CustomFunctions.queue(getApplicationContext());
                                    queue.add(stringrequest);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Fetches the member's profile and fills the form; the progress bar shows until a response
     * arrives, and current_emailaddress is set from the same reply that fills the email field.
     */
    public void retriveinformation() {
        pb_editprofile.setVisibility(View.VISIBLE);
        // Posts to the same endpoint as the update, told apart by the execute_id in getParams.
        StringRequest stringrequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pb_editprofile.setVisibility(View.INVISIBLE);
                try {
                    // Expects a "user" object holding firstname, lastname, id, emailaddress,
                    // alias, message and avatar; getString throws on any missing key.
                    JSONObject jsonobject = new JSONObject(response);

                    pb_editprofile.setVisibility(View.INVISIBLE);

                    // Fields are filled one key at a time, so if a later key is missing, the
                    // earlier fields stay filled and the rest keep their previous text.
                    String firstname = jsonobject.getJSONObject("user").getString("firstname");
                    et_editprofile_firstname.setText(firstname);
                    String lastname = jsonobject.getJSONObject("user").getString("lastname");
                    et_editprofile_lastname.setText(lastname);
                    // The value is discarded, but a missing id key still throws here and leaves
                    // email, alias and message unfilled.
                    jsonobject.getJSONObject("user").getString("id");
                    String emailaddress = jsonobject.getJSONObject("user").getString("emailaddress");
                    // Kept as the baseline that submit compares against to detect an email change.
                    current_emailaddress = emailaddress;
                    et_editprofile_emailaddress.setText(emailaddress);
                    String alias = jsonobject.getJSONObject("user").getString("alias");
                    et_editprofile_alias.setText(alias);
                    String message = jsonobject.getJSONObject("user").getString("message");
                    // An empty message shows a hint instead of setting empty text, so the field
                    // reads as a prompt.
                    if (message.isEmpty()){
                        et_editprofile_message.setHint("Write your personal message so other know why your here.");
                    } else {
                        et_editprofile_message.setText(message);
                    }
                    // Result not kept; like the id read, it throws if avatar is absent, after all
                    // fields are already set.
                    jsonobject.getJSONObject("user").getString("avatar");


                } catch (JSONException e) {
                    // Parse failures are only logged, so the form keeps whatever was filled before
                    // the failure.
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast is shown on failure; the form keeps its empty fields.
                Toast.makeText(EditProfileActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                // Only member_id and execute_id are sent; the server picks the profile from the
                // member id alone.
                Map<String,String> params = new HashMap<String, String>();
                //POST parameters
                params.put("member_id",member_id);
                params.put("execute_id","25");
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(this.getApplicationContext());
        queue.add(stringrequest);
    }

    /**
     * Thin wrapper: posts the address and member_id, and passes the raw reply text to the callback
     * for the caller to parse.
     */
    public void check_emailexist(final String emailaddress, final EditProfileActivity.VolleyCallback callback) {
        StringRequest stringrequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body is handed over unparsed, so the caller owns the JSON handling and
                // its errors.
                callback.onSuccessResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the callback never runs, so the caller's flow stops here
                // with only this toast.
                Toast.makeText(EditProfileActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                //POST parameters
                params.put("member_id",member_id);
                params.put("emailaddress",emailaddress);
                // member_id goes with the address, so the reply can be checked against the
                // member's own account.
                params.put("execute_id","18");
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(getApplicationContext());
        queue.add(stringrequest);
    }

    /**
     * Posts the typed current password with member_id and returns the raw reply through the
     * callback; the caller reads password.status.
     */
    public void check_password(final String password, final EditProfileActivity.VolleyCallback callback) {
        StringRequest stringrequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs on the main thread as a Volley listener, so the callback may show toasts
                // and touch views directly.
                callback.onSuccessResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditProfileActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                //POST parameters
                params.put("member_id",member_id);
                // Sent under the key current_pw as the user typed it.
                params.put("current_pw",password);
                params.put("execute_id","28");
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(getApplicationContext());
        queue.add(stringrequest);
    }


    /**
     * Posts the new password with member_id; called only from the check_password callback, and its
     * reply carries an error object that the caller reads.
     */
    public void new_password(final String password, final EditProfileActivity.VolleyCallback callback) {
        StringRequest stringrequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The caller decides on the error.status field whether to close the dialog.
                callback.onSuccessResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditProfileActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                //POST parameters
                params.put("member_id",member_id);
                // Sent under the key new_pw, separate from the current_pw key used by the check.
                params.put("new_pw",password);
                params.put("execute_id","29");
                return params;
            }
        };
        RequestQueue queue = CustomFunctions.queue(getApplicationContext());
        queue.add(stringrequest);
    }

    /**
     * Callback for the wrapper requests; it is only invoked on HTTP success and gets the unparsed
     * body, so error handling stays inside the wrappers' error listeners.
     */
    public interface VolleyCallback {
        void onSuccessResponse(String result);
    }
}
