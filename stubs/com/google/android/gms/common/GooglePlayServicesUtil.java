package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' availability check. It reports Play services available; a test
 * may set {@link #available} to false to play a device without them.
 */
public class GooglePlayServicesUtil {
    public static boolean available = true;

    public static int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /**
     * This always builds a plain message dialog, even for SUCCESS, while Play services returns
     * null for a code it has no fix for.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (" + errorCode + ").").create();
    }
}
