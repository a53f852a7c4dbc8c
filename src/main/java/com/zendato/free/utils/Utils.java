/*
 * Holds a connectivity check that asks the system ConnectivityManager for the active network.
 */
package com.zendato.free.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    /**
     * True while a network is connected.
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app keeps some values encoded; no decoder ships with this build, so the text comes back
     * as it is given.
     */
    public static String decode(String text, Context context) {
        return text;
    }
}
