/*
 * Checks the four sign-up fields locally, then posts them to signup.php and reads a JSON reply
 * whose error object decides what happens. The checks run in a fixed order and only the first
 * failure is shown, as a centered toast, with nothing sent. When error.status is "true", code 1
 * gives a toast and code 2 goes to CustomFunctions.ErrorMessage. Any other reply counts as success
 * and returns to LoginActivity. The progress bar is shown before sending and hidden on both reply
 * and failure.
 */
package com.pelrevex.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a new member, then returns to the sign-in screen.
 */
public class SignupActivity extends AppCompatActivity {
    /**
     * It is kept as a field so the Volley callbacks can hide it.
     */
    ProgressBar pbSignup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // The fields are final because the click listener and getParams capture them.
        final EditText et_signup_firstname = findViewById(R.id.et_signup_firstname);
        final EditText et_signup_lastname = findViewById(R.id.et_signup_lastname);
        final EditText et_signup_emailaddress = findViewById(R.id.et_signup_emailaddress);
        final EditText et_signup_password = findViewById(R.id.et_signup_password);
        Button bt_signup_submit = findViewById(R.id.bt_signup_submit);
        pbSignup = findViewById(R.id.pb_signup);

        bt_signup_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // error stays null only if every check passes. With an empty last name and a bad
                // address, only "Last Name Required" is shown.
                String error = null;
                if (et_signup_firstname.getText().toString().equals("")) {
                    error = "First Name Required";
                } else if (et_signup_lastname.getText().toString().equals("")) {
                    error = "Last Name Required";
                } else if (et_signup_emailaddress.getText().toString().equals("")) {
                    error = "Email Address Required";
                } else if (!Patterns.EMAIL_ADDRESS.matcher(et_signup_emailaddress.getText().toString()).matches()) {
                    error = "Email Address is Invalid";
                } else if (et_signup_password.getText().toString().equals("")) {
                    error = "Password Required";
                }
                if (error != null) {
                    Toast toast_signup_error = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
                    toast_signup_error.setGravity(Gravity.CENTER, 0, 0);
                    toast_signup_error.show();
                    return;
                }

                pbSignup.setVisibility(View.VISIBLE);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, CustomFunctions.url + "/signup.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The bar is hidden before parsing, so it goes away even when the reply is
                        // not valid JSON.
                        pbSignup.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject signupObj = new JSONObject(response);
                            // Every reply, including a successful one, must hold an "error"
                            // object; without it JSONException is thrown and nothing else happens.
                            JSONObject errorObj = signupObj.getJSONObject("error");
                            if ("true".equals(errorObj.getString("status"))) {
                                // Codes other than 1 and 2 show nothing and leave the member on
                                // this screen.
                                Integer errorCode = errorObj.getInt("code");
                                if (errorCode == 1) {
                                    Toast.makeText(SignupActivity.this, errorObj.getString("message"), Toast.LENGTH_LONG).show();
                                } else if (errorCode == 2) {
                                    CustomFunctions.ErrorMessage(SignupActivity.this, errorObj.getString("message"));
                                }
                            } else {
                                Toast.makeText(SignupActivity.this, "Sign up successful. You can sign in now.", Toast.LENGTH_LONG).show();
                                Intent loginintent = new Intent(SignupActivity.this, LoginActivity.class);
                                // CLEAR_TOP together with finish() leaves the sign-in screen on
                                // top with this screen gone.
                                loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(loginintent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pbSignup.setVisibility(View.INVISIBLE);
                        Toast.makeText(SignupActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("firstname", et_signup_firstname.getText().toString());
                        params.put("lastname", et_signup_lastname.getText().toString());
                        params.put("emailaddress", et_signup_emailaddress.getText().toString());
                        params.put("password", et_signup_password.getText().toString());
                        return params;
                    }
                };
                RequestQueue requestQueue = CustomFunctions.queue(getApplicationContext());
                requestQueue.add(stringRequest);
            }
        });
    }
}
