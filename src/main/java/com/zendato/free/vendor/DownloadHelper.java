package com.zendato.free.vendor;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zendato.free.models.DownloadResponse;
import com.zendato.free.models.Sound;
import com.zendato.free.support.BaseActivity;
import com.zendato.free.utils.DialogUtils;
import com.zendato.free.utils.Logger;
import com.zendato.free.utils.PermissionChecker;
import com.zendato.free.utils.Utils;

import java.io.File;
import java.util.HashMap;

/**
 * download manager helper class
 */
public class DownloadHelper {

    private BaseActivity activity;
    private Downloadable pendingDownload;
    private CompositeDownloadListener listeners;
    private DownloadManager downloadManager;
    /**
     * Maps a download id to its item. An entry is removed only on success, so paused or failed
     * items stay in the map.
     */
    private HashMap<Long, Downloadable> downloads = new HashMap<>();

    public DownloadHelper(BaseActivity activity) {
        this.activity = activity;
        listeners = new CompositeDownloadListener();
        if (this.activity != null) {
            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        }
    }

    /**
     * A null activity returns silently, and a null item is reported as a failure. Without
     * permission the item is parked, and resume() retries it later. If the other check fails, a
     * dialog is shown and nothing is queued.
     */
    public void startDownload(Downloadable download) {
        if (activity == null) return;
        if (download == null) {
            log("download response is null");
            // handle null case
            if (listeners != null) {
                listeners.onFailure("Empty response. Please try again");
            }
            return;
        }
        log("downloadLink:" + download.getUrl());
        if (!PermissionChecker.hasStoragePermission(activity)) {
            // Only the latest item waits for permission; a second call replaces the first.
            pendingDownload = download;
            PermissionChecker.requestStoragePermission(activity);
        } else {
            if (Utils.isNetworkConnected(activity)) {
                enqueueDownload(download);
            } else {
                DialogUtils.showNoConnection(activity);
            }
        }
    }


    /**
     * Enqueue download request to download manager
     *
     * @param download item to download
     */
    private void enqueueDownload(final Downloadable download) {
        if (downloadManager == null) {
            return;
        }
        DownloadManager.Request request = buildRequest(download);
        // The returned id keys the downloads map and is the filter for every progress query.
        final long downloadId = downloadManager.enqueue(request);

        downloads.put(downloadId, download);
        log("Download of " + download.getTitle() + " has been started. downloadId: " + downloadId);
        if (listeners != null) {
            listeners.onStart();
        }
        monitorProgress(downloadId);
    }

    /**
     * keep track of progress updates
     *
     * @param downloadId download identifier
     */
    private void monitorProgress(final long downloadId) {
        // Polls with no delay until a posted handleState returns false. The flag is set later on
        // the main thread, so extra queries and posts can happen after a final state; those posts
        // are ignored. An empty cursor posts nothing and leaves polling as it is.
        new Thread() {
            volatile boolean polling = true;
            @Override
            public void run() {
                do {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        DownloadState state = DownloadState.fromCursor(cursor);
                        Handler h = new Handler(Looper.getMainLooper());
                        // handleState runs on the main thread, so listener callbacks arrive there.
                        h.post(() -> {
                            if (polling) polling = handleState(state, downloadId);
                        });
                    }
                    cursor.close();
                } while (polling);
            }
        }.start();
    }

    /**
     * Map  state to download listener events
     *
     * @param state      {@link DownloadState} state of downloaded item
     * @param downloadId download identifier
     */
    private boolean handleState(DownloadState state, long downloadId) {
        // Returns false for successful and failed states, which ends polling. A paused download
        // is still tracked, so its later success or failure is reported.
        boolean stillDownloading = true;
        switch (state.getStatus()) {
            case DownloadManager.STATUS_PAUSED:
                if (listeners != null && activity != null) {
                    listeners.onPause(DownloadErrorHandler.getErrorMessage(state.getReason(), activity));
                }
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                completeDownload(downloadId);
                stillDownloading = false;
                break;
            case DownloadManager.STATUS_FAILED:
                if (listeners != null && activity != null) {
                    listeners.onFailure(DownloadErrorHandler.getErrorMessage(state.getReason(), activity));
                }
                stillDownloading = false;
                break;
            case DownloadManager.STATUS_RUNNING:
                if (listeners != null && activity != null) {
                    // Reported on every poll while running, even when the percentage has not
                    // changed.
                    listeners.onProgress(state.getDownloadPercentage());
                }
                break;
            default:
                break;
        }
        return stillDownloading;
    }

    /**
     * called when download complete
     * fire finish events
     *
     * @param downloadId download identifier
     */
    private void completeDownload(long downloadId) {
        // A repeated success post for the same id stops here once its entry has been removed.
        if (downloads == null || !downloads.containsKey(downloadId)) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            // COLUMN_LOCAL_URI holds a URI string, not a plain file path.
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            log("Successfully downloaded: " + localUri);
            if (listeners != null) {
                listeners.onSuccess(localUri, downloads.get(downloadId));
                downloads.remove(downloadId);
            }
        }
        cursor.close();
        // Cleared after any completion, even one for a different item.
        pendingDownload = null;
    }

    /**
     * Builds a download request based on the given track title and url
     * and sets its destination file.
     *
     * @param download download request object data
     * @return DownloadManager.Request
     */
    private DownloadManager.Request buildRequest(Downloadable download) {

        Uri downloadUri = Uri.parse(download.getUrl());

        log("downloadUri:"+downloadUri.toString());

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle("Suzi Sounds and Music");
        request.setDescription("Downloading " + download.getTitle());
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationUri(resolveDestination(download));
        return request;
    }

    /**
     * get file destination for the given download
     */
    private Uri resolveDestination(Downloadable download) {
        // Sound titles are used as they are. Any other Downloadable is cast to DownloadResponse to
        // get its extension.
        String fileName = download instanceof Sound ? download.getTitle() : download.getTitle() + "." + ((DownloadResponse) download).getExtension();
        // Path separators become underscores, so a title cannot add folders. A title of "."
        // becomes "_" and ".." becomes "__".
        fileName = fileName.replace('/', '_').replace(File.separatorChar, '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        File file = new File(getDownloadDirectory() + "/" + fileName);
        // The absolute path is stored on the item before the request is enqueued.
        download.setFilePath(file.getAbsolutePath());
        return Uri.fromFile(file);
    }

    private String getDownloadDirectory() {
        // When storage is not mounted, the folder goes under the storage root path.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        File musicPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        String path;
        // Music/SuziMusic is used if the Music folder exists; otherwise SuziMusic is placed at the
        // top level of public storage.
        if (isSDPresent) {
            if (musicPath.exists() && musicPath.isDirectory()) {
                path = musicPath + "/SuziMusic";
            } else {
                path = Environment.getExternalStoragePublicDirectory("SuziMusic").getPath();
            }
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuziMusic";
        }
        File dir = new File(path);
        // mkdir creates only the final folder, not missing parents.
        if (!dir.exists() && !dir.isDirectory()) {
            dir.mkdir();
        }
        return path;
    }

    private void log(String message) {
        Logger.log("DownloadHelper", message);
    }


    /**
     * add new download event listener
     *
     * @param listener {@link DownloadListener}
     */
    public void addListener(DownloadListener listener) {
        if (listeners != null) {
            listeners.addListener(listener);
        }
    }

    /**
     * resume download process.
     */
    public void resume() {
        // Runs the full startDownload checks again on the item, taken off first, so it is parked
        // and permission is requested again if it is still missing.
        if (pendingDownload != null) {
            Downloadable download = pendingDownload;
            pendingDownload = null;
            startDownload(download);
        }
    }
}
