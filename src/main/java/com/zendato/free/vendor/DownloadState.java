/*
 * Immutable snapshot of one DownloadManager row. fromCursor reads the status, the byte counts and
 * the reason from the cursor's current row and works out a whole-number percentage from the
 * counts. DownloadHelper's polling thread builds one snapshot per query, and the main thread reads
 * its status, reason and percentage.
 */
package com.zendato.free.vendor;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Download Manager state to track downloads progress.
 */

public class DownloadState {

    private long bytesDownloaded;
    private long bytesTotal;
    private long downloadPercentage;
    private int reason;
    private int status;


    public DownloadState(long bytesDownloaded, long bytesTotal, long downloadPercentage, int reason, int status) {
        this.bytesDownloaded = bytesDownloaded;
        this.bytesTotal = bytesTotal;
        this.downloadPercentage = downloadPercentage;
        this.reason = reason;
        this.status = status;
    }


    /**
     * The cursor must already be on a row; DownloadHelper calls this only after moveToFirst
     * returns true.
     */
    static DownloadState fromCursor(Cursor cursor) {
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        long bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        // Multiplies before dividing so integer division keeps precision: 512 of 2048 bytes gives
        // 51200/2048 = 25, while dividing first would give 0. A total of 0 yields 0 instead of an
        // ArithmeticException.
        long downloadPercentage = bytesTotal != 0 ? (bytesDownloaded *100 /bytesTotal) : 0;
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        return new DownloadState(bytesDownloaded, bytesTotal, downloadPercentage, reason, status);
    }

    public long getDownloadPercentage() {
        return downloadPercentage;
    }

    public int getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {

        return "DownloadState{" +
                "bytes_downloaded=" + bytesDownloaded +
                ", bytes_total=" + bytesTotal +
                ", download_percentage=" + downloadPercentage +
                ", reason=" + reason +
                ", status=" + status +
                '}';
    }

}
