/*
 * Answers whether a network is connected, using the ConnectivityManager of the context stored by
 * setContext; until setContext has run, isAvailable always returns false.
 */
package com.dratebex.myasmr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether a network is connected, from the application context handed to it once. */
final class NetworkUtils {
    private static Context appContext;

    private NetworkUtils() {
    }

    static void setContext(Context context) {
        // Only the application context goes into this static field, so no activity is held for the
        // life of the process.
        appContext = context.getApplicationContext();
    }

    static boolean isAvailable() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager manager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
