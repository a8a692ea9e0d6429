/*
 * Holds app-wide helpers shared as statics: a base address string, a Volley request queue created
 * on first use, and a routine that shows an error message in a dialog whose OK button dismisses
 * it.
 */
package com.pelrevex.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class CustomFunctions {
    public static String url = "https://www.backend.example/brain";
    private static RequestQueue queue;

    /** The app's one request queue, started on first use: its worker threads serve every request. */
    public static RequestQueue queue(Context context) {
        if (queue == null) {
            // Uses the application context so the long-lived static queue holds no reference to an
            // activity.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public static void ErrorMessage(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_error_message);
        dialog.setTitle("Title...");
        
        // These lookups succeed only after setContentView has inflated the layout.
        TextView txtMsg = dialog.findViewById(R.id.tv_error_message);
        txtMsg.setText(msg);

        Button dialogButton = dialog.findViewById(R.id.bt_error_ok);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
        dialog.show();
  }


}
