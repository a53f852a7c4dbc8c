/*
 * Checks and requests WRITE_EXTERNAL_STORAGE for a given activity. Callers check first, request
 * the permission when it is missing, and match the answer by REQUEST_STORAGE.
 */
package com.zendato.free.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Storage permission for downloads.
 */
public class PermissionChecker {
    /**
     * Request code that the activity's onRequestPermissionsResult matches to tell this answer from
     * others.
     */
    public static final int REQUEST_STORAGE = 2;

    /**
     * True when the storage permission is held, or below API 23 where it is granted at install.
     */
    public static boolean hasStoragePermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the storage permission; the answer reaches the activity's onRequestPermissionsResult.
     */
    public static void requestStoragePermission(Activity activity) {
        // The system prompt answers later: nothing is granted when this returns, so the action
        // that waits on the permission has to resume from the result.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }
}
