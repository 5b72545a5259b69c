/*
 * Stand-in for the outside SDK's ads, analytics and remote-settings service (com.android.client.b),
 * which no registry serves. Ads and analytics show nothing and log one line each. The remote
 * settings come from Java system properties: client.<key> for b(key), client.update for f().
 */
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class b {
    private static final String TAG = "client";

    /** Set-up, from the Application and from every activity's onCreate. */
    public static void a(Context context) {
        Log.i(TAG, "init " + context.getClass().getName());
    }

    public static void b(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getName());
    }

    public static void a() {
        Log.i(TAG, "start");
    }

    public static void b() {
        Log.i(TAG, "stop");
    }

    public static void c() {
        Log.i(TAG, "pause");
    }

    public static void d() {
        Log.i(TAG, "destroy");
    }

    /** Shows the full-screen ad of the given placement. */
    public static void a(String placement) {
        Log.i(TAG, "full-screen ad " + placement);
    }

    /** The user agreed to rate the app. */
    public static void e() {
        Log.i(TAG, "rate");
    }

    /** A boolean remote setting; false when unset. */
    public static boolean b(String key) {
        return Boolean.parseBoolean(System.getProperty("client." + key));
    }

    /** The remote update content, JSON with an int "version"; "{}" when unset. */
    public static String f() {
        return System.getProperty("client.update", "{}");
    }
}
