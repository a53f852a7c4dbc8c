/*
 * Turns a DownloadManager reason code into a localized message from the app's string resources and
 * logs that message. DownloadHelper calls it for both paused and failed downloads, because the
 * same reason column holds PAUSED_* codes for paused rows and ERROR_* codes for failed ones. The
 * two families use distinct values, so one switch covers both. A null context logs the problem and
 * returns null without reading any resource.
 */
package com.zendato.free.vendor;

import android.app.DownloadManager;
import android.content.Context;

import com.zendato.free.R;
import com.zendato.free.utils.Logger;

public class DownloadErrorHandler {

    public static String getErrorMessage(int reason, Context context) {
        String message;
        if (context == null) {
            Logger.log("DownloadErrorHandler", "Context is null");
            return null;
        }
        switch (reason) {
            case DownloadManager.ERROR_CANNOT_RESUME:
                message = context.getString(R.string.error_cannot_resume);
                break;
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                message = context.getString(R.string.error_cannot_find_sd_card);
                break;
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                message = context.getString(R.string.already_downloaded);
                break;
            case DownloadManager.ERROR_FILE_ERROR:
                message = context.getString(R.string.error_file);
                break;
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                message = context.getString(R.string.error_http);
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                message = context.getString(R.string.error_insufficient_space);
                break;
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                message = context.getString(R.string.error_too_many_redirects);
                break;
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                message = context.getString(R.string.error_unhandled_http);
                break;
            // The PAUSED_* cases from here down apply when the caller passes the reason of a
            // paused download rather than a failed one.
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                message = context.getString(R.string.message_queued_for_wifi);
                break;
            case DownloadManager.PAUSED_UNKNOWN:
                message = context.getString(R.string.message_paused_uknown);
                break;
            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                message = context.getString(R.string.message_waiting_for_retry);
                break;
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                message = context.getString(R.string.message_waiting_for_network);
                break;
            // Any other value gets the generic unknown message, including an HTTP status code,
            // which the reason column can hold for failed downloads.
            default:
                message = context.getString(R.string.error_unknown);
                break;
        }
        Logger.log("DownloadErrorHandler", message);
        return message;
    }


}
