package com.zendato.free.vendor;

/**
 * Item that can be downloaded
 */

public interface Downloadable {
    String getTitle();
    String getUrl();
    /**
     * DownloadHelper sets this to the absolute destination before enqueueing the item.
     */
    void setFilePath(String path);
}
