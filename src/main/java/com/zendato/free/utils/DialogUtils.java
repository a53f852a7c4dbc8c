/*
 * Shows a one-button alert about a lost connection; the OK button has no listener, so it only
 * closes the dialog.
 */
package com.zendato.free.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.zendato.free.R;

public class DialogUtils {

    /**
     * Tells the user there is no connection.
     */
    public static void showNoConnection(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.error_connection)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
