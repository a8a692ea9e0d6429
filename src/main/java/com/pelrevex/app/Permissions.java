/*
 * Static helpers for the fine-location permission. One reports whether it is granted right now.
 * The other asks the system for it, and the answer comes back to the activity's permission
 * callback under the given request code.
 */
package com.pelrevex.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests the runtime permissions the app needs.
 */
public class Permissions {

    public static boolean Check_FINE_LOCATION(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void Request_FINE_LOCATION(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }
}
