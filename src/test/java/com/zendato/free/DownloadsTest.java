/*
 * Drives the app under Robolectric from the splash screen to the search list, taps the MP3 and MP4
 * buttons and answers the confirmation. The test plays the download manager's part by setting each
 * enqueued request's status by hand. It checks the enqueued address and file name, the toasts, the
 * AdsUtils counter under "adCount_DOWNLOAD", the SQLDatabaseAdapter rows and the downloads list.
 * Host prepares each test, and Host.await is used to wait for the app's reactions.
 */
package com.zendato.free;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zendato.free.activities.MainActivity;
import com.zendato.free.models.DownloadResponse;
import com.zendato.free.start.Host;
import com.zendato.free.utils.PermissionChecker;
import com.zendato.free.vendor.SQLDatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * mp3 / mp4 downloads of search results and the downloads list.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Prefix of the stream addresses the tests expect; each test adds the result's id and mime.
     */
    private static final String STREAM = "https://www.youtube.com/videoplayback?v=";
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadManager dm;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void open(boolean permitted) {
        // With the grant in place, hasStoragePermission answers true when a result is tapped.
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Host.launch();
        Host.idleFor(1200);
        // Host.next(splash) gives the activity the splash started, kept as main for the helpers
        // below.
        main = Host.next(splash);
        // The search list counts as ready once a known title shows; later steps look rows up by
        // title.
        Host.await(() -> row("search", "Piano Summer Morning") != null);
    }

    private View row(String tag, String title) {
        // Only the rows the RecyclerView has attached are visited, so a title outside them reads
        // as null.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textview_title)).getText().toString().equals(title)) return row;
        }
        return null;
    }

    private int rows(String tag) {
        return ((RecyclerView) main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recycler)).getChildCount();
    }

    /** Taps a result's MP3 / MP4 button and answers the confirmation. */
    private void tap(String title, int button, int answer) {
        // The button raises the confirmation, and ShadowDialog.getLatestDialog picks it up as the
        // newest dialog.
        row("search", title).findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        // Idling lets the app act on the answer before the caller looks for a request.
        Host.idle();
    }

    /** The n-th enqueued download (the download manager's ids start at 0). */
    private ShadowRequest request(int n) {
        // Waits until n requests exist, so the index below is valid.
        Host.await(() -> shadowOf(dm).getRequestCount() >= n);
        return shadowOf(shadowOf(dm).getRequest(n - 1));
    }

    private void fail(ShadowRequest request) {
        // The status is set on the shadow request by hand; the app's failure toast shows that it
        // noticed.
        request.setStatus(STATUS_FAILED);
        Host.await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void succeed(ShadowRequest request, int stored) {
        request.setStatus(STATUS_SUCCESSFUL);
        // Waiting on the row count ties success to SQLDatabaseAdapter storing the row; stored is
        // the expected total, not the increase.
        Host.await(() -> new SQLDatabaseAdapter(app).getDownloads().size() == stored);
        Host.idle();
    }

    private SearchView searchBox() {
        // Idled first so pending work, such as setting up the toolbar menu, runs before the item
        // is looked up.
        Host.idle();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    private int downloadCount() {
        // Reads the counter AdsUtils.incrementCounter keeps for the "DOWNLOAD" key.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("adCount_DOWNLOAD", 0);
    }

    @Test
    public void mp3IsConfirmedCountedConvertedByFallbackAndListedOnSuccess() throws Exception {
        open(true);
        tap("Piano Summer Morning", R.id.button_mp3, BUTTON_POSITIVE);
        ShadowRequest r = request(1);
        // An mp3 tap enqueues the audio stream of the tapped result.
        assertEquals(STREAM + "piano01&mime=audio", r.getUri().toString());
        assertEquals("Piano Summer Morning.mp3", r.getDestination().getLastPathSegment());
        // One confirmed download adds one to the ad counter.
        assertEquals(1, downloadCount());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        // A pause (waiting for the network, say) is watched on to the success.
        r.setStatus(STATUS_PAUSED);
        // Runs main-thread tasks one at a time until the fragment logs the pause, so success is
        // set only after the app has seen the paused state.
        while (ShadowLog.getLogsForTag("SearchFragment").stream().noneMatch(log -> log.msg.startsWith("Paused"))) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(20);
        succeed(r, 1);
        // The downloads button opens the list, where the stored file must appear under its title.
        main.findViewById(R.id.button_downloads).performClick();
        Host.await(() -> row("downloads", "Piano Summer Morning") != null);
    }

    @Test
    public void mp4DownloadsTheVideoStream() {
        open(true);
        tap("Rain on the Window", R.id.button_mp4, BUTTON_POSITIVE);
        ShadowRequest r = request(1);
        assertEquals(STREAM + "rain01&mime=video", r.getUri().toString());
        assertEquals("Rain on the Window.mp4", r.getDestination().getLastPathSegment());
        // Toasts are counted from here, so only the failure's toasts are measured.
        int toasts = ShadowToast.shownToastCount();
        fail(r);
        // Idling on after the failure toast gives any second report time to appear, which the next
        // assert rules out.
        Host.idleFor(500);
        assertEquals("the failure is told once", toasts + 1, ShadowToast.shownToastCount());
        // A failed download stores no row.
        assertEquals(0, new SQLDatabaseAdapter(app).getDownloads().size());
    }

    @Test
    public void noOnTheConfirmationDoesNothing() {
        open(true);
        tap("Piano Summer Morning", R.id.button_mp3, BUTTON_NEGATIVE);
        // Answering no must neither enqueue anything nor count toward an interstitial.
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertEquals(0, downloadCount());
    }

    @Test
    public void searchedMp3FileIsEnqueuedDirectlyAsItsUrl() {
        open(true);
        // setQuery with submit true runs a new search; the result tapped next points at a plain
        // file address rather than a stream.
        searchBox().setQuery("bells", true);
        Host.await(() -> row("search", "Morning Bells") != null);
        tap("Morning Bells", R.id.button_mp3, BUTTON_POSITIVE);
        ShadowRequest r = request(1);
        // The space is encoded as %20 in the enqueued address, while the stored id, read back
        // through getSongs(true) as an mp3 row, keeps the space.
        assertEquals("https://api.zendato.example/files/Morning%20Bells.mp3", r.getUri().toString());
        succeed(r, 1);
        assertEquals("https://api.zendato.example/files/Morning Bells.mp3", new SQLDatabaseAdapter(app).getSongs(true).get(0).getId());
    }

    @Test
    public void failedConversionFallsBackToTheAudioStream() {
        // A readable convert config whose service does not answer.
        Host.server.config.put("convert_url", "{\"url\":\"https://api.zendato.example/convert\",\"type\":\"header\",\"data\":{\"X-Ref\":\"one\"}}");
        open(true);
        tap("Acoustic Guitar Sunset", R.id.button_mp3, BUTTON_POSITIVE);
        ShadowRequest r = request(1);
        // The enqueued address is still the audio stream, so a failed conversion does not stop the
        // download.
        assertEquals(STREAM + "guitar01&mime=audio", r.getUri().toString());
        fail(r);
    }

    @Test
    public void missingPermissionIsAskedAndTheDownloadStartsOnceGranted() {
        open(false);
        tap("Piano Summer Morning", R.id.button_mp3, BUTTON_POSITIVE);
        // Waiting on the request code ties the prompt to PermissionChecker.REQUEST_STORAGE.
        Host.await(() -> shadowOf(main).getLastRequestedPermission() != null
                && shadowOf(main).getLastRequestedPermission().requestCode == PermissionChecker.REQUEST_STORAGE);
        // Nothing is enqueued while the permission is missing.
        assertEquals(0, shadowOf(dm).getRequestCount());

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The grant comes before the result is delivered, so a recheck through
        // hasStoragePermission also answers true.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is handed to the activity by hand, since the shadow prompt does not answer on
        // its own.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowRequest r = request(1);
        assertEquals(STREAM + "piano01&mime=audio", r.getUri().toString());
        // A later grant (the fragment's own request answered too) queues nothing again.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(dm).getRequestCount());
        fail(r);
    }

    @Test
    public void downloadsListStoresOnceFiltersOpensAndDeletes() throws Exception {
        open(true);
        tap("Piano Summer Morning", R.id.button_mp3, BUTTON_POSITIVE);
        succeed(request(1), 1);
        // The second download is an mp4, so it adds a row but not a song.
        tap("Acoustic Guitar Sunset", R.id.button_mp4, BUTTON_POSITIVE);
        ShadowRequest r = request(2);
        // Both downloads' listeners report the second success: it is stored once.
        succeed(r, 2);
        Host.idleFor(500);
        SQLDatabaseAdapter db = new SQLDatabaseAdapter(app);
        assertEquals(2, db.getDownloads().size());
        List<DownloadResponse> songs = db.getSongs(true);
        // getSongs(true) keeps mp3 rows only, which here is the piano download.
        assertEquals(1, songs.size());
        // Rows come back ordered by _id, so index 1 is the second download.
        DownloadResponse guitar = db.getDownloads().get(1);
        assertEquals("Acoustic Guitar Sunset", guitar.getTitle());
        assertEquals("mp4", guitar.getExtension());
        // The stored id is the result's id, without the stream prefix or mime.
        assertEquals("guitar01", guitar.getId());
        // The stored path is the destination the download manager was given.
        assertEquals(r.getDestination().getPath(), guitar.getPath());

        main.findViewById(R.id.button_downloads).performClick();
        Host.await(() -> rows("downloads") == 2);
        // An upper-case query still finds the mixed-case title, so the list filter ignores case.
        searchBox().setQuery("GUITAR", false);
        Host.await(() -> rows("downloads") == 1);

        row("downloads", "Acoustic Guitar Sunset").performClick();
        // A tap on a row opens a chooser that wraps an intent whose data is the stored path.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(guitar.getPath(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());

        // Deleted while the list is filtered, it stays gone once the filter is cleared.
        File file = new File(guitar.getPath());
        // The file is created so its deletion can be checked on disk.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // A long press deletes the row and, here, the file.
        row("downloads", "Acoustic Guitar Sunset").performLongClick();
        Host.await(() -> rows("downloads") == 0);
        searchBox().setQuery("", false);
        // Clearing the filter shows the rest of the list: one row, the piano download.
        Host.await(() -> rows("downloads") == 1);
        assertFalse(file.exists());
        assertEquals("The file was deleted", ShadowToast.getTextOfLatestToast());
        // The remaining row is the mp3 stored first.
        assertEquals(songs.get(0).getPath(), db.getDownloads().get(0).getPath());
        assertEquals(1, db.getDownloads().size());
        assertNull(row("downloads", "Acoustic Guitar Sunset"));
    }
}
