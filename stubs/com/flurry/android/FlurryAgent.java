/*
 * Both calls do nothing here.
 */
package com.flurry.android;

import android.content.Context;

/** Stand-in for Flurry's analytics agent: sessions are opened and closed, nothing is sent. */
public final class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
