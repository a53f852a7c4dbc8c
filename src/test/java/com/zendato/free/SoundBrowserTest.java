/*
 * Robolectric tests for the sound browser: FreeSoundActivity lists tags and SoundActivity lists
 * one tag's sounds, with playback and downloads. setUp sets isSound so that the launcher leads to
 * FreeSoundActivity. The helpers read laid-out recycler children row by row; tapTag takes the
 * started intent without running the activity, which makes repeated taps on the PLAY ad counter
 * quick to check. Downloads go through Robolectric's DownloadManager shadow, whose request status
 * a test sets by hand, and the last test calls JsoupParser directly on built HTML.
 */
package com.zendato.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.zendato.free.activities.FreeSoundActivity;
import com.zendato.free.activities.SoundActivity;
import com.zendato.free.models.DownloadResponse;
import com.zendato.free.models.Sound;
import com.zendato.free.start.Host;
import com.zendato.free.utils.ConfigUtils;
import com.zendato.free.vendor.JsoupParser;
import com.zendato.free.vendor.SQLDatabaseAdapter;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The sound browser: tags, the PLAY ad gate, a tag's sounds, play/pause and download.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundBrowserTest {
    /**
     * Sound ids are appended to this base, as in "1001.mp3".
     */
    private static final String PREVIEWS = "https://freesound.org/data/previews/";

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        // browser() casts the launcher's next activity to FreeSoundActivity, which holds only with
        // this flag set.
        Host.server.config.put("isSound", true);
    }

    private static FreeSoundActivity browser() {
        Activity splash = Host.launch();
        Host.idleFor(1200);
        FreeSoundActivity browser = Host.next(splash);
        Host.await(() -> rows(browser) > 0);
        return browser;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler);
    }

    private static int rows(Activity activity) {
        // This counts laid-out children, not adapter items, which suffices for the short lists in
        // these tests.
        return list(activity).getChildCount();
    }

    private static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(activity); i++) {
            texts.add(((TextView) list(activity).getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void click(Activity activity, int row, int id) {
        list(activity).getChildAt(row).findViewById(id).performClick();
        // A short idle lets the work the click queued run before rows are read again.
        Host.idleFor(100);
    }

    /** Taps a tag, takes the SoundActivity intent it started, returns the current interstitial. */
    private static InterstitialAd tapTag(FreeSoundActivity browser, int row) {
        list(browser).getChildAt(row).performClick();
        // getNextStartedActivity takes the intent off the queue without starting SoundActivity, so
        // the next tap's intent is read on its own.
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(SoundActivity.class.getName(), intent.getComponent().getClassName());
        return browser.getInterstitialAd();
    }

    private static SoundActivity piano() {
        FreeSoundActivity browser = browser();
        list(browser).getChildAt(0).performClick();
        SoundActivity sounds = Host.next(browser);
        Host.await(() -> rows(sounds) > 0);
        return sounds;
    }

    private DownloadManager downloads() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The first download (the shadow numbers them from 0). */
    private ShadowDownloadManager.ShadowRequest request() {
        // The shadow numbers requests from 0, so this is the first enqueued download.
        return shadowOf(shadowOf(downloads()).getRequest(0));
    }

    @Test
    public void tagListShowsTheCatalogTagsAndATapOpensThatTag() {
        FreeSoundActivity browser = browser();
        assertEquals(Arrays.asList("piano", "rain", "birds"), texts(browser, R.id.textview_tag));

        list(browser).getChildAt(1).performClick();
        // Peeking leaves the intent queued so that Host.next can still start it.
        Intent intent = shadowOf(browser).peekNextStartedActivity();
        assertEquals("https://freesound.org/browse/tags/rain/", intent.getStringExtra("url"));
        assertEquals("rain", intent.getStringExtra("title"));
        SoundActivity sounds = Host.next(browser);
        assertEquals("rain", sounds.getSupportActionBar().getTitle());
    }

    @Test
    public void everyThirdTagTapWaitsForTheAdThenOpensTheTag() {
        // With isRahim set, the third tap waits for the ad before opening the tag.
        Host.server.config.put("isRahim", true);
        FreeSoundActivity browser = browser();
        tapTag(browser, 0);
        tapTag(browser, 1);

        list(browser).getChildAt(2).performClick();
        // The third tap starts nothing yet and shows the wait dialog instead.
        assertNull(shadowOf(browser).peekNextStartedActivity());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        // Once SoundActivity for row 2, "birds", is running, the wait dialog has closed.
        SoundActivity sounds = Host.next(browser);
        assertEquals("birds", sounds.getSupportActionBar().getTitle());
        assertFalse(wait.isShowing());
    }

    @Test
    public void playAdCountStartsAgainAfterEachAd() {
        FreeSoundActivity browser = browser();
        // Taps one and two make no ad, the third creates one, four and five keep it, and the
        // sixth, the third of the new round, replaces it.
        assertNull(tapTag(browser, 0));
        assertNull(tapTag(browser, 0));
        InterstitialAd first = tapTag(browser, 0);
        assertNotNull(first);
        assertSame(first, tapTag(browser, 0));
        assertSame(first, tapTag(browser, 0));
        assertNotSame(first, tapTag(browser, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void noPlayAdWhileThePlayInterstitialIsInactive() {
        // With ads_play_inter inactive, four taps, one past the third, still produce no ad.
        Map<String, Object> ads = (Map<String, Object>) Host.server.config.get("ads");
        ((Map<String, Object>) ads.get("ads_play_inter")).put("isActive", false);
        FreeSoundActivity browser = browser();
        for (int i = 0; i < 4; i++) assertNull(tapTag(browser, 0));
    }

    @Test
    public void adFreeTapsAreNotCounted() {
        FreeSoundActivity browser = browser();
        tapTag(browser, 0);
        tapTag(browser, 0);
        // Taps one and two are counted; the ad-free tap is not, so the next tap after turning it
        // off is the third counted and brings the ad.
        ConfigUtils.setAdFree(app, true);
        assertNull(tapTag(browser, 0));
        ConfigUtils.setAdFree(app, false);
        assertNotNull(tapTag(browser, 0));
    }

    @Test
    public void tagPageThatFailsToLoadShowsAnError() {
        // Loading the "none" tag page fails and the activity shows the error_null toast.
        Host.start(SoundActivity.createIntent(app, "https://freesound.org/browse/tags/none/", "none"));
        Host.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.error_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundListShowsTheTagsSoundsWithoutExplicitOnes() {
        SoundActivity sounds = piano();
        // 1003 "La fin du morceau" (a listed word) and 1004 (marker div) are left out.
        assertEquals(Arrays.asList("Soft Piano Chord", "Piano Scale Up"), texts(sounds, R.id.textview_title));
    }

    @Test
    public void playMarksTheRowAndPauseStopsIt() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected, so the test can count them and check
        // which one is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (String id : new String[]{"1001", "1002"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PREVIEWS + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        SoundActivity sounds = piano();

        // One player exists after the first tap and only row 0 shows Pause.
        click(sounds, 0, R.id.button_play);
        assertEquals(Arrays.asList("Pause", "Play"), texts(sounds, R.id.button_play));
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        // Tapping row 1 moves the Pause label to row 1 while the first created player still plays.
        click(sounds, 1, R.id.button_play);
        assertEquals(Arrays.asList("Play", "Pause"), texts(sounds, R.id.button_play));
        assertTrue(players.get(0).isPlaying());

        // Tapping the playing row pauses it, and both rows show Play.
        click(sounds, 1, R.id.button_play);
        assertEquals(Arrays.asList("Play", "Play"), texts(sounds, R.id.button_play));
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void downloadEnqueuesIntoTheMusicFolderAndStoresTheSoundOnSuccess() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SoundActivity sounds = piano();
        click(sounds, 0, R.id.button_download);

        assertEquals(1, shadowOf(downloads()).getRequestCount());
        ShadowDownloadManager.ShadowRequest r = request();
        assertEquals(PREVIEWS + "1001.mp3", r.getUri().toString());
        File file = new File(r.getDestination().getPath());
        // The file takes the sound's title as its name and sits in a folder that the app has
        // already created.
        assertEquals("Soft Piano Chord", file.getName());
        assertEquals("SuziMusic", file.getParentFile().getName());
        assertTrue(file.getParentFile().isDirectory());

        // Marking the request successful starts the completion handling; the test waits until the
        // sound is stored with the file's path.
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        SQLDatabaseAdapter db = new SQLDatabaseAdapter(app);
        Host.await(() -> !db.getDownloads().isEmpty());
        DownloadResponse stored = db.getSongs(true).get(0);
        assertEquals("Soft Piano Chord", stored.getTitle());
        assertEquals(file.getAbsolutePath(), stored.getPath());
        assertEquals("Download of Soft Piano Chord has been completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutNetworkShowsTheNoConnectionDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SoundActivity sounds = piano();
        // With no active network the tap opens the error_connection dialog and enqueues nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(sounds, 0, R.id.button_download);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.error_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, shadowOf(downloads()).getRequestCount());
    }

    @Test
    public void downloadAsksForStoragePermissionAndAFailedDownloadStoresNothing() {
        SoundActivity sounds = piano();
        click(sounds, 1, R.id.button_download);
        // Without the permission, the first tap only asks for WRITE_EXTERNAL_STORAGE and enqueues
        // nothing.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(sounds).getLastRequestedPermission().requestedPermissions));
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(sounds, 1, R.id.button_download);
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        // A failed download shows "Download failed" and stores nothing.
        request().setStatus(DownloadManager.STATUS_FAILED);
        Host.await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new SQLDatabaseAdapter(app).getDownloads().isEmpty());
    }

    @Test
    public void explicitFilterDropsMarkedSoundsAndListedWordsInAnyCase() {
        String row = "<div class=s>%s<a class=title>%s</a><a class=mp3_file href=/p/%s.mp3></a>"
                + "<a class=waveform href=/w/%s.png></a></div>";
        // The three rows are a title with a listed word in upper case, a row with the explicit
        // marker div, and a clean row; only the last is kept.
        String html = String.format(row, "", "Loud FUCK Bell", "1", "1")
                + String.format(row, "<div class=explicit_content_text>Explicit</div>", "Clean Gong", "2", "2")
                + String.format(row, "", "Clean Bell", "3", "3");
        ArrayList<Sound> sounds = JsoupParser.parseSounds(
                Jsoup.parse(html, "https://freesound.org/browse/tags/bell/").select(".s"));

        assertEquals(1, sounds.size());
        assertEquals("Clean Bell", sounds.get(0).getTitle());
        assertEquals("https://freesound.org/p/3.mp3", sounds.get(0).getUrl());
        assertEquals("https://freesound.org/w/3.png", sounds.get(0).getArtwork());
    }
}
