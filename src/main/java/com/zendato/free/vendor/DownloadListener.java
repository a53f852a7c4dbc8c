package com.zendato.free.vendor;

/**
 * download manager listener
 * listens for download events: start, progress, failure, success and pause
 */

public interface DownloadListener {

    void onStart();

    /**
     * Whole percent from DownloadState; 0 when the total size is 0.
     */
    void onProgress(long percentage);

    void onFailure(String message);

    <T extends Downloadable> void onSuccess(String path, T download);

    void onPause(String message);


}
