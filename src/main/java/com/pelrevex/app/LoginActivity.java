/*
 * Runs the sign-in screen. On create it reads the stored login count and EULA flag from Profile,
 * shows the EULA dialog with text fetched from dashboard.php until it is accepted, stores the
 * Firebase instance token, and asks for fine location if it is not granted. The sign-in button
 * validates the fields, posts the credentials, GPS coordinates and stored token to login.php, and
 * on success writes the returned user fields into Profile and opens MainActivity. When Profile
 * already holds a member_id, login_state checks the session with dashboard.php and opens a screen
 * chosen by the launching notification's action extra. Profile is a shared field that each
 * callback reopens and closes around its own reads and writes, and every Volley error listener
 * here reports the error as a toast.
 */
package com.pelrevex.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Read once in onCreate; the EULA dialog is shown only while this is false.
     */
    Boolean eula_accept;
    /**
     * Extras of the launching intent, or null when it carried none; login_state reads its action
     * key to choose where to go after a session check.
     */
    Bundle notification_action;
    String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;

    private static final int REQUEST_CODE_PERMISSION = 2;
    /**
     * Login count read in onCreate and reused by every success path, which stores this value plus
     * one. Later changes to the stored count are not seen here.
     */
    Integer logincount;
    /**
     * Created in onCreate before the sign-in listener is attached; the login request reads its
     * coordinates only when Volley builds the request body.
     */
    GPSFunctions gps;
    /**
     * Shown when a network action starts and hidden in each validation, response and error branch,
     * so a new branch must hide it too or it stays visible.
     */
    ProgressBar pbLogin;
    /**
     * Shared handle reassigned by several callbacks. Every use follows the pattern new, open, read
     * or update, close, so a reader must not rely on it being open between callbacks.
     */
    private Profile profile;
    private Permissions permissions;
    /**
     * The setup order matters: window features come first, then the layout, then the stored
     * profile state, which decides whether the EULA dialog appears. The auto-login check runs
     * last, after every listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the no-title and full-screen
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        // getExtras returns null when the intent has no extras, so notification_action may be
        // null, and login_state checks for that.
        notification_action = getIntent().getExtras();
        Button bt_login_signin = findViewById(R.id.bt_login_signin);
        Button bt_login_help = findViewById(R.id.bt_login_help);
        Button bt_login_signup = findViewById(R.id.bt_login_signup);
        EditText et_login_emailaddress = findViewById(R.id.et_login_emailaddress);
        EditText et_login_password = findViewById(R.id.et_login_password);
        TextView tv_version = findViewById(R.id.tv_version);
        ImageView iv_mainphoto = findViewById(R.id.iv_mainphoto);
        // Scales the header image to 60 percent of the screen in each direction, so a 1080 by 1920
        // pixel display gives 648 by 1152. The values are truncated by the int cast.
        iv_mainphoto.getLayoutParams().height = (int) ((getResources().getDisplayMetrics().heightPixels) * 0.6);
        iv_mainphoto.getLayoutParams().width = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.6);
        iv_mainphoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pbLogin = findViewById(R.id.pb_login);

        profile = new Profile(LoginActivity.this);
        profile.open();
        // Integer.parseInt needs the stored logincount to be decimal text such as "4"; any other
        // text throws NumberFormatException and stops onCreate.
        logincount = Integer.parseInt(profile.returnkeyvalue("logincount"));
        // Boolean.parseBoolean is true only for "true" in any letter case; null, empty or any
        // other text gives false, which shows the EULA dialog.
        eula_accept = Boolean.parseBoolean(profile.returnkeyvalue("eula_accept"));
        profile.close();

        // The dialog and its request are built only when the flag is false, so an accepted EULA
        // costs no network call.
        if(!eula_accept){
            final Dialog eula_dialog = new Dialog(LoginActivity.this);
            eula_dialog.setContentView(R.layout.dialog_eula_accept);
            int dialogWidth = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.9);
            int dialogHeight = (int) ((getResources().getDisplayMetrics().heightPixels) * 0.9);
            // Sizes the dialog to 90 percent of the screen each way, for example 972 by 1728 on a
            // 1080 by 1920 display.
            eula_dialog.getWindow().setLayout(dialogWidth,dialogHeight);
            final Button bt_eula_decline = eula_dialog.findViewById(R.id.bt_eula_decline);
            final Button bt_eula_accept = eula_dialog.findViewById(R.id.bt_eula_accept);
            final TextView tv_eula = eula_dialog.findViewById(R.id.tv_eula_text);

            // Fetches the EULA text by posting member_id 9999999 and execute_id 42, and reads the
            // result from system.eula in the reply.
            StringRequest stringRequest_eula = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Hides the progress bar before parsing, so it is cleared even when the JSON
                    // is malformed.
                    pbLogin.setVisibility(View.INVISIBLE);
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        JSONObject systemObj = responseObj.getJSONObject("system");
                        // Html.fromHtml turns the server's markup into styled text, so tags in the
                        // eula string show as formatting rather than as raw text.
                        Spanned eula = Html.fromHtml(systemObj.getString("eula"));
                        tv_eula.setText(eula);
                    } catch (JSONException e) {
                        // A reply without system or eula leaves the dialog's text view as the
                        // layout set it; the error is only printed.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<>();
                    params.put("member_id","9999999");
                    params.put("execute_id","42");
                    return params;
                }
            };

            // Queued through the application context, so the request does not hold a reference to
            // this activity.
            RequestQueue requestQueue_eula = CustomFunctions.queue(LoginActivity.this.getApplicationContext());
            requestQueue_eula.add(stringRequest_eula);


            bt_eula_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eula_dialog.dismiss();
                    // Declining closes the login screen without storing anything, so the dialog
                    // comes back on the next launch.
                    finish();
                }
            });

            bt_eula_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eula_dialog.dismiss();
                    // Reopens the shared profile because onCreate closed it earlier.
                    profile = new Profile(LoginActivity.this);
                    profile.open();
                    // Stores the literal "true", which parseBoolean reads back as true on the next
                    // launch, so the dialog is skipped from then on.
                    profile.update("eula_accept","true");
                    profile.close();
                }
            });

            eula_dialog.show();
        }


        // Shows the integer version code from the build, not the version name.
        tv_version.setText("Version: " + BuildConfig.VERSION_CODE);

        // Initializes the default Firebase app before FirebaseInstanceId.getInstance, which uses
        // that default app.
        FirebaseApp.initializeApp(LoginActivity.this);

        // Fetches the token asynchronously; until the callback runs, the stored firebasetoken
        // keeps its earlier value.
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnSuccessListener(LoginActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String mToken = instanceIdResult.getToken();
                        // Writes the token under firebasetoken, where the sign-in request's
                        // getParams reads it back.
                        profile = new Profile(LoginActivity.this);
                        profile.open();
                        profile.update("firebasetoken",mToken);
                        profile.close();

                    }
                });

        //Location
        try {
            // Any exception from the permission check or dialog setup is printed and swallowed, so
            // the rest of onCreate still runs.
            if (!Permissions.Check_FINE_LOCATION(LoginActivity.this)) {
                final Dialog locationdialog = new Dialog(LoginActivity.this);
                locationdialog.setContentView(R.layout.dialog_request_location);
                int dialogWidth = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.9);
                // The location dialog is 90 percent wide and 30 percent high, for example 972 by
                // 576 on a 1080 by 1920 display.
                int dialogHeight = (int) ((getResources().getDisplayMetrics().heightPixels) * 0.3);
                locationdialog.getWindow().setLayout(dialogWidth,dialogHeight);
                Button bt_dialog_request_location = locationdialog.findViewById(R.id.bt_dialog_request_location);
                bt_dialog_request_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        locationdialog.dismiss();
                        // Dismisses the explanation dialog first, then asks for the permission
                        // with request code 22.
                        Permissions.Request_FINE_LOCATION(LoginActivity.this, 22);
                    }
                });
                locationdialog.show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Opens the sign-up screen and finishes this one, so pressing back from sign-up does not
        // return here.
        bt_login_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signupintent = new Intent(LoginActivity.this, SignupActivity.class);
                signupintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(signupintent);
                finish();
            }
        });

        bt_login_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder help_builder = new AlertDialog.Builder(LoginActivity.this);
                help_builder.setTitle("What type of help do you need?");
                String[] help_options = {"Forgot Password", "Other"};
                // The index passed to the item listener follows the order of help_options: 0 is
                // Forgot Password and 1 is Other.
                help_builder.setItems(help_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface help_dialog, int help_which) {
                        switch (help_which) {
                            case 0:
                                final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setTitle("Request Reset");
                                builder.setMessage("If you have forgotten your log on information. Username is normally your email address. Please input your email address below. A email will be send with directions to reset your password.");
                                // A bare EditText serves as the dialog's only input; the request
                                // below reads it twice, once for the success message and once for
                                // the request body.
                                final EditText editText = new EditText(LoginActivity.this);
                                builder.setView(editText);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The Editable is the live field content, so the success
                                        // message uses whatever the field holds when the reply
                                        // arrives.
                                        Editable entered_value = editText.getText();
                                        // Posts member_id 9999999, the typed email and execute_id
                                        // 16 to dashboard.php, then branches on error.status in
                                        // the reply.
                                        StringRequest stringRequest_forgotpassword = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php", new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject responseObj = new JSONObject(response);
                                                    // Compares error.status as a string. Only the exact
                                                    // text "true" is treated as an error; any other
                                                    // value, "false" included, takes the success branch.
                                                    if ("true".equals(responseObj.getJSONObject("error").getString("status"))) {
                                                        Integer errorCode = responseObj.getJSONObject("error").getInt("code");
                                                        String errorMessage = responseObj.getJSONObject("error").getString("message");
                                                        // Clears the input on every error. Code 1 shows a
                                                        // toast, code 2 goes to
                                                        // CustomFunctions.ErrorMessage, and any other code
                                                        // shows nothing.
                                                        editText.setText("");
                                                        if (errorCode == 1) {
                                                            Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                                        } else if (errorCode == 2) {
                                                            CustomFunctions.ErrorMessage(LoginActivity.this, errorMessage);
                                                        }

                                                    } else {
                                                        responseObj.getJSONObject("error").getString("message");
                                                        // A success message built with CFAlertDialog that
                                                        // names the address that was typed; its single
                                                        // button only dismisses it.
                                                        final CFAlertDialog.Builder passwordalert = new CFAlertDialog.Builder(LoginActivity.this)
                                                                .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                                                .setTitle("Forgot Password")
                                                                .setMessage("We were able to successfully find your account. An email has been sent to " + entered_value + ". Check your inbox!!!." +
                                                                        "\nIf you don't happen to see it in the INBOX don't forget to check your SPAM Folder.")
                                                                .addButton("OKAY", -1, -1
                                                                        , CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END,
                                                                        (dialog, which_view) -> dialog.dismiss());
                                                        passwordalert.show();
                                                    }

                                                } catch (JSONException e) {
                                                    // A reply that is not JSON or lacks the error object
                                                    // is only printed, so the user sees nothing.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<>();
                                                params.put("member_id", "9999999");
                                                // Volley calls getParams when it builds the request
                                                // body, so the email is read from the field at send
                                                // time.
                                                params.put("emailaddress", editText.getText().toString());
                                                params.put("execute_id", "16");
                                                return params;
                                            }
                                        };

                                        RequestQueue requestQueue_forgotpassword = CustomFunctions.queue(LoginActivity.this.getApplicationContext());
                                        requestQueue_forgotpassword.add(stringRequest_forgotpassword);
                                    }
                                });

                                // The empty handler still gives a Cancel button; the dialog closes
                                // itself when any of its buttons is pressed.
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                builder.show();
                                break;

                            case 1:
                                // Opens the support page in whatever app handles ACTION_VIEW for
                                // web links.
                                Intent help_service_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.backend.example/support/open.php"));
                                startActivity(help_service_intent);
                                break;
                        }
                    }
                });
                help_builder.create().show();
            }
        });

        // Created before the sign-in listener because that listener's request reads coordinates
        // from it.
        gps = new GPSFunctions(LoginActivity.this);

        bt_login_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown first, and each failed check below hides it again
                // before showing its message.
                pbLogin.setVisibility(View.VISIBLE);

                // Checks run in a fixed order: location permission, both fields empty, email
                // empty, email format, password empty. Only the first failing check is reported,
                // so a missing permission hides every field error.
                if (!Permissions.Check_FINE_LOCATION(LoginActivity.this)) {
                    pbLogin.setVisibility(View.INVISIBLE);
                    final Dialog locationdialog = new Dialog(LoginActivity.this);
                    locationdialog.setContentView(R.layout.dialog_request_location);
                    int dialogWidth = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.9);
                    int dialogHeight = (int) ((getResources().getDisplayMetrics().heightPixels) * 0.3);
                    locationdialog.getWindow().setLayout(dialogWidth,dialogHeight);
                    Button bt_dialog_request_location = locationdialog.findViewById(R.id.bt_dialog_request_location);
                    bt_dialog_request_location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            locationdialog.dismiss();
                            Permissions.Request_FINE_LOCATION(LoginActivity.this, 22);
                        }
                    });
                    locationdialog.show();
                }
                else if (et_login_emailaddress.getText().toString().equals("") && et_login_password.getText().toString().equals("")) {
                    pbLogin.setVisibility(View.INVISIBLE);
                    Toast toast_login_error1 = Toast.makeText(getApplicationContext(), "Email Address and Password Required", Toast.LENGTH_LONG);
                    toast_login_error1.setGravity(Gravity.CENTER, 0, 0);
                    toast_login_error1.show();

                } else if (et_login_emailaddress.getText().toString().equals("")) {
                    pbLogin.setVisibility(View.INVISIBLE);
                    Toast toast_login_error1 = Toast.makeText(getApplicationContext(), "Email Address Required", Toast.LENGTH_LONG);
                    toast_login_error1.setGravity(Gravity.CENTER, 0, 0);
                    toast_login_error1.show();
                } else if (!isEmailValid(et_login_emailaddress.getText().toString())) {
                    pbLogin.setVisibility(View.INVISIBLE);
                    Toast toast_login_error1 = Toast.makeText(getApplicationContext(), "Email Address is Invalid", Toast.LENGTH_LONG);
                    toast_login_error1.setGravity(Gravity.CENTER, 0, 0);
                    toast_login_error1.show();
                } else if (et_login_password.getText().toString().equals("")) {
                    pbLogin.setVisibility(View.INVISIBLE);
                    Toast toast_login_error1 = Toast.makeText(getApplicationContext(), "Password Required", Toast.LENGTH_LONG);
                    toast_login_error1.setGravity(Gravity.CENTER, 0, 0);
                    toast_login_error1.show();

                } else {

                    // Posts the credentials to login.php. A reply whose error.status is "true" is
                    // handled by its code; any other reply is treated as success and must carry a
                    // user object.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/login.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject loginObj = new JSONObject(response);
                                String status = loginObj.getJSONObject("error").getString("status");
                                // Hides the progress bar before branching, so error and success
                                // paths both clear it.
                                pbLogin.setVisibility(View.INVISIBLE);

                                if ("true".equals(status)) {
                                    Integer errorCode = loginObj.getJSONObject("error").getInt("code");
                                    String errorMessage = loginObj.getJSONObject("error").getString("message");
                                    // Codes 1 and 2 clear both fields. Code 3 keeps them, because
                                    // its resend button reads the email. Any other error code
                                    // leaves the fields and shows nothing.
                                    if (errorCode == 1){
                                        Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                        et_login_emailaddress.setText("");
                                        et_login_password.setText("");
                                    }
                                    else if (errorCode == 2) {
                                            CustomFunctions.ErrorMessage(LoginActivity.this, errorMessage);
                                            et_login_emailaddress.setText("");
                                            et_login_password.setText("");
                                    }
                                    else if (errorCode == 3){
                                        final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(LoginActivity.this);
                                        builder.setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT);
                                        builder.setTitle("Expressions");
                                        builder.setMessage(errorMessage);
                                        // RESEND posts the email from the login field with
                                        // execute_id 34 to dashboard.php, then dismisses this
                                        // dialog at once without waiting for the reply.
                                        builder.addButton("RESEND", -1, Color.parseColor("#429ef4"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                StringRequest stringRequest_resend_login_verification = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php", new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        try {
                                                            JSONObject responseObj = new JSONObject(response);
                                                            JSONObject postObj = responseObj.getJSONObject("post");
                                                            String post_status = postObj.getString("status");
                                                            // Tests post.status as the string "true"; any other
                                                            // value shows the failure toast.
                                                            if("true".equals(post_status)){
                                                                Toast.makeText(LoginActivity.this, "Email successfuly sent", Toast.LENGTH_LONG).show();
                                                            }else{
                                                                Toast.makeText(LoginActivity.this, "Error sending email, try again in a few minutes.", Toast.LENGTH_LONG).show();
                                                            }
                                                            // Clears both fields once the resend reply is
                                                            // parsed, whether or not the email was sent.
                                                            et_login_emailaddress.setText("");
                                                            et_login_password.setText("");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                                    }
                                                }){
                                                    @Override
                                                    protected Map<String, String> getParams() {
                                                        Map<String,String> params = new HashMap<>();
                                                        params.put("member_id","9999999");
                                                        // Read when Volley builds the body, before the reply
                                                        // handler above clears the fields, so it is the
                                                        // email that was signed in with.
                                                        params.put("emailaddress",et_login_emailaddress.getText().toString());
                                                        params.put("execute_id","34");
                                                        return params;
                                                    }
                                                };
                                                RequestQueue requestQueue_resend_login_verification = CustomFunctions.queue(LoginActivity.this.getApplicationContext());
                                                requestQueue_resend_login_verification.add(stringRequest_resend_login_verification);
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.addButton("CLOSE", -1, -1, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.END, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                } else {
                                    // All six user fields are read before Profile is opened. A
                                    // missing field throws JSONException and reaches the catch
                                    // below before anything is stored.
                                    String member_firstname = loginObj.getJSONObject("user").getString("firstname");
                                    String member_lastname = loginObj.getJSONObject("user").getString("lastname");
                                    String member_id = loginObj.getJSONObject("user").getString("member_id");
                                    String member_session = loginObj.getJSONObject("user").getString("session");
                                    String member_profile_level = loginObj.getJSONObject("user").getString("profile_level");
                                    String member_avatar = loginObj.getJSONObject("user").getString("avatar");

                                    profile = new Profile(LoginActivity.this);
                                    profile.open();
                                    profile.update("member_firstname", member_firstname);
                                    profile.update("member_lastname", member_lastname);
                                    profile.update("member_id", member_id);
                                    profile.update("session_id", member_session);
                                    profile.update("profile_level", member_profile_level);
                                    profile.update("avatar", member_avatar);
                                    // Stores one more than the count read in onCreate; a stored
                                    // "4" becomes "5".
                                    Integer new_logincount = logincount + 1;
                                    profile.update("logincount",new_logincount.toString());
                                    profile.close();

                                    // Only four of the six user fields travel as extras;
                                    // profile_level and avatar are kept only in Profile.
                                    Intent mainintent = new Intent(LoginActivity.this, MainActivity.class);
                                    // CLEAR_TOP together with finish keeps the login screen out of
                                    // the back stack.
                                    mainintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mainintent.putExtra("firstname", member_firstname);
                                    mainintent.putExtra("lastname", member_lastname);
                                    mainintent.putExtra("member_id", member_id);
                                    mainintent.putExtra("session", member_session);

                                    startActivity(mainintent);
                                    finish();

                                }

                            } catch (JSONException e) {
                                // A parse failure hides the progress bar and shows the exception
                                // text, so the user is not left waiting.
                                e.printStackTrace();
                                pbLogin.setVisibility(View.INVISIBLE);
                                Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pbLogin.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {


                            //Add in the GPS data
                            double latitude = gps.getLatitude();
                            double longtitude = gps.getLongitude();

                            Map<String,String> params = new HashMap<>();
                            params.put("emailaddress",et_login_emailaddress.getText().toString());
                            params.put("password",et_login_password.getText().toString());
                            params.put("latitude",String.valueOf(latitude));
                            params.put("longitude",String.valueOf(longtitude));
                            // The token is sent only when a non-empty one is stored. Because the
                            // Firebase callback stores it asynchronously, a sign-in made before it
                            // arrives goes out without a token.
                            if(!profile.returnkeyvalue("firebasetoken").isEmpty()) {
                                params.put("token", profile.returnkeyvalue("firebasetoken"));
                            }
                            return params;

                        }
                    };

                    RequestQueue requestQueue = CustomFunctions.queue(LoginActivity.this.getApplicationContext());
                    requestQueue.add(stringRequest);
                }
            }
        });

        // Auto-login check, made last so every listener is already attached. A non-empty stored
        // member_id starts login_state while Profile is still open.
        profile = new Profile(LoginActivity.this);
        profile.open();
        if(!profile.returnkeyvalue("member_id").isEmpty()) {
           login_state();
        }
        profile.close();
    }

    /**
     * matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, so surrounding spaces
     * make it fail.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Checks the stored session by posting member_id with execute_id 27 to dashboard.php. When
     * profile.status is true, it opens the screen chosen by notification_action, or MainActivity
     * when that is null or has no action.
     */
    public void login_state() {
        pbLogin.setVisibility(View.VISIBLE);
        // Read while onCreate holds the profile open: getParams runs on Volley's thread, after
        // onCreate may have closed it.
        final String member_id = profile.returnkeyvalue("member_id");
        // Volley delivers the reply on the main thread, so the views and startActivity can be used
        // directly here.
        StringRequest stringRequest_loginstate = new StringRequest(Request.Method.POST, CustomFunctions.url + "/dashboard.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hides the progress bar before parsing; with a false status nothing else happens,
                // and the login form stays usable.
                pbLogin.setVisibility(View.INVISIBLE);
                try {
                    JSONObject responseobject = new JSONObject(response);
                    JSONObject profileObj = responseobject.getJSONObject("profile");
                    // org.json getBoolean accepts a JSON boolean or the strings "true" or "false";
                    // any other value throws and goes to the catch.
                    Boolean status = profileObj.getBoolean("status");
                    if (status) {
                        // Opened only on the valid-session path; each branch below closes it, the
                        // unknown-action branch included.
                        profile = new Profile(LoginActivity.this);
                        profile.open();
                        // Both a missing bundle and a bundle without an action key fall through to
                        // the plain MainActivity path.
                        if (notification_action != null && notification_action.getString("action") != null) {
                            String action_value = notification_action.getString("action");
                            // Writes to standard output, which Android sends to logcat.
                            System.out.println("Notification value: " + action_value);

                            Intent notificationintent;

                            // Actions are matched by exact string. Every branch except
                            // postapproval stores logincount plus one, and each carries the
                            // profile's name, member and session values as extras.
                            if (action_value.equals("posttrend")) {
                                Integer new_logincount = logincount + 1;
                                profile.update("logincount",new_logincount.toString());

                                notificationintent = new Intent(LoginActivity.this, PostTrendActivity.class);
                                notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notificationintent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
                                notificationintent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
                                notificationintent.putExtra("member_id", profile.returnkeyvalue("member_id"));
                                notificationintent.putExtra("session", profile.returnkeyvalue("session_id"));
                                notificationintent.putExtra("action", "posttrend");
                                String alert_board_id = notification_action.getString("board_id");
                                notificationintent.putExtra("board_id", alert_board_id);
                                // putExtra with an existing key replaces the earlier value, so
                                // member_id in this intent ends up as the notification's
                                // member_id, not the profile's.
                                String alert_member_id = notification_action.getString("member_id");
                                notificationintent.putExtra("member_id", alert_member_id);
                                notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(notificationintent);
                                // Closed after startActivity, because the extras above read
                                // Profile until the intent is complete.
                                profile.close();
                                finish();
                            } else if (action_value.equals("postapproval")) {
                                // This branch does not update logincount.
                                notificationintent = new Intent(LoginActivity.this, MainActivity.class);
                                notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notificationintent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
                                notificationintent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
                                notificationintent.putExtra("member_id", profile.returnkeyvalue("member_id"));
                                notificationintent.putExtra("session", profile.returnkeyvalue("session_id"));
                                notificationintent.putExtra("action", "postapproval");
                                String alert_board_id = notification_action.getString("board_id");
                                notificationintent.putExtra("board_id", alert_board_id);
                                // Puts the profile's member_id again, the same value set a few
                                // lines above.
                                notificationintent.putExtra("member_id", profile.returnkeyvalue("member_id"));
                                notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(notificationintent);
                                profile.close();
                                finish();
                            } else if (action_value.equals("eventbrite_event")) {
                                Integer new_logincount = logincount + 1;
                                profile.update("logincount",new_logincount.toString());
                                notificationintent = new Intent(LoginActivity.this, MainActivity.class);
                                notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notificationintent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
                                notificationintent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
                                notificationintent.putExtra("member_id", profile.returnkeyvalue("member_id"));
                                notificationintent.putExtra("session", profile.returnkeyvalue("session_id"));
                                // Passes the action through unchanged, so MainActivity receives
                                // the same string that was matched here.
                                notificationintent.putExtra("action",action_value);
                                String event_title = notification_action.getString("event_title");
                                notificationintent.putExtra("event_title",event_title);
                                String event_message = notification_action.getString("event_message");
                                notificationintent.putExtra("event_message",event_message);
                                String event_location = notification_action.getString("event_location");
                                notificationintent.putExtra("event_location",event_location);
                                String event_url = notification_action.getString("event_url");
                                notificationintent.putExtra("event_url",event_url);
                                startActivity(notificationintent);
                                profile.close();
                                finish();
                            } else if (action_value.equals("message")) {
                                Integer new_logincount = logincount + 1;
                                profile.update("logincount", new_logincount.toString());
                                notificationintent = new Intent(LoginActivity.this, MainActivity.class);
                                notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notificationintent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
                                notificationintent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
                                notificationintent.putExtra("member_id", profile.returnkeyvalue("member_id"));
                                notificationintent.putExtra("session", profile.returnkeyvalue("session_id"));
                                notificationintent.putExtra("action", action_value);
                                String message_title = notification_action.getString("message_title");
                                notificationintent.putExtra("message_title", message_title);
                                String message = notification_action.getString("message");
                                notificationintent.putExtra("message", message);
                                startActivity(notificationintent);
                                profile.close();
                                finish();
                            }
                            else if (action_value.equals("postvidtrend")) {
                                Integer new_logincount = logincount + 1;
                                profile.update("logincount",new_logincount.toString());

                                notificationintent = new Intent(LoginActivity.this, PostVidTrendActivity.class);
                                notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notificationintent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
                                notificationintent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
                                notificationintent.putExtra("member_id", profile.returnkeyvalue("member_id"));
                                notificationintent.putExtra("session", profile.returnkeyvalue("session_id"));
                                // getString returns null for a missing key, so a notification
                                // without board_id passes a null extra.
                                String alert_board_id = notification_action.getString("board_id");
                                notificationintent.putExtra("board_id", alert_board_id);
                                String alert_member_id = notification_action.getString("member_id");
                                notificationintent.putExtra("member_id", alert_member_id);
                                notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(notificationintent);
                                profile.close();
                                finish();
                            }
                            else if (action_value.equals("directnotebox")) {
                                Integer new_logincount = logincount + 1;
                                profile.update("logincount",new_logincount.toString());

                                notificationintent = new Intent(LoginActivity.this, NoteTrendActivity.class);
                                notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notificationintent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
                                notificationintent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
                                notificationintent.putExtra("member_id", profile.returnkeyvalue("member_id"));
                                notificationintent.putExtra("session", profile.returnkeyvalue("session_id"));
                                String note_from = notification_action.getString("note_from");
                                notificationintent.putExtra("note_from", note_from);
                                String note_from_id = notification_action.getString("note_from_id");
                                notificationintent.putExtra("note_from_id", note_from_id);
                                String note_datetime = notification_action.getString("note_datetime");
                                notificationintent.putExtra("note_datetime",note_datetime);
                                String note_id = notification_action.getString("note_id");
                                notificationintent.putExtra("note_id", note_id);
                                notificationintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(notificationintent);
                                profile.close();
                                finish();
                            } else {
                                // An unknown action only closes Profile, so the login screen stays
                                // open with the progress bar hidden.
                                profile.close();
                            }
                        } else {
                            // Launched without a notification action: stores the incremented count
                            // and opens MainActivity with the stored profile values.
                            Integer new_logincount = logincount + 1;
                            profile.update("logincount",new_logincount.toString());
                            Intent mainintent = new Intent(LoginActivity.this, MainActivity.class);
                            mainintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mainintent.putExtra("firstname", profile.returnkeyvalue("member_firstname"));
                            mainintent.putExtra("lastname", profile.returnkeyvalue("member_lastname"));
                            mainintent.putExtra("member_id", profile.returnkeyvalue("member_id"));
                            mainintent.putExtra("session", profile.returnkeyvalue("session_id"));

                            startActivity(mainintent);
                            profile.close();
                            finish();
                        }
                    }


                } catch (JSONException e) {
                    // A malformed reply is only printed; the progress bar was already hidden, so
                    // the login form stays usable.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the stored session untouched and shows Volley's error
                // text.
                pbLogin.setVisibility(View.INVISIBLE);
                Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Uses the value captured before Profile was closed, not a fresh read.
                params.put("member_id",member_id);
                params.put("execute_id","27");
                return params;
            }
        };

        // Enqueued through the application context, like the other requests on this screen.
        RequestQueue requestQueue_loginstate = CustomFunctions.queue(getApplicationContext());
        requestQueue_loginstate.add(stringRequest_loginstate);
    }

}
