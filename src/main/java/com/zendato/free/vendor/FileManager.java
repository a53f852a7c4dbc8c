/*
 * Deletes the file at a download's stored path after logging that path. It returns File.delete's
 * result, which is false when nothing was removed.
 */
package com.zendato.free.vendor;

import com.zendato.free.models.DownloadResponse;
import com.zendato.free.utils.Logger;

import java.io.File;

/**
 * Downloaded items File Manager
 */

public class FileManager {

    public static boolean deleteFile(DownloadResponse download) {
        File file = new File(download.getPath());
        Logger.log("FileManager", "deleting file on path: "+download.getPath());
        return file.delete();
    }
}
