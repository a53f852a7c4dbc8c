/*
 * Robolectric tests for PlayerActivity and the PlayerService that the App holds. The player is
 * reached two ways: openSongs writes songs to SQLDatabaseAdapter and taps MainActivity's songs
 * button, and the trend tests tap Play on a trend row. Every path must be registered with
 * ShadowMediaPlayer through playable before the service plays it. Assertions read the service's
 * state, the on-screen title, row highlights and the last foreground notification, whose actions
 * are delivered back to the service by fromNotification.
 */
package com.zendato.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zendato.free.activities.MainActivity;
import com.zendato.free.activities.PlayerActivity;
import com.zendato.free.models.DownloadResponse;
import com.zendato.free.player.PlayerService;
import com.zendato.free.start.Host;
import com.zendato.free.vendor.SQLDatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The player: a trend's Play opens it on that one song; MainActivity's "Songs" opens it on the
 * stored songs; the player view, the service's notification actions, the search item and share.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Each registered path gets a 60000 ms duration and no preparation delay;
     * nextAndPreviousWrapAroundAndAnEndedSongMovesOn waits out exactly that duration.
     */
    private static void playable(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static Activity openMain() {
        Activity splash = Host.launch();
        Host.idleFor(1200);
        return Host.next(splash);
    }

    private static PlayerService service() {
        // The service is read from the application on every call rather than kept, so the checks
        // go to whatever the App holds right then.
        return ((App) RuntimeEnvironment.getApplication()).getPlayerService();
    }

    /** Stores the songs (and one mp4), then opens the player from MainActivity's "Songs". */
    private static PlayerActivity openSongs(int count) {
        SQLDatabaseAdapter db = new SQLDatabaseAdapter(RuntimeEnvironment.getApplication());
        // The mp4 row is never made playable; with count 3 the player lists 3 rows, so it is left
        // out of the song list.
        db.addDownload(new DownloadResponse("Song video", "A", "mp4", "/sdcard/v.mp4", null, "v"));
        for (int i = 1; i <= count; i++) {
            playable("/sdcard/song" + i + ".mp3");
            db.addDownload(new DownloadResponse("Song " + i, "Artist " + i, "mp3", "/sdcard/song" + i + ".mp3", null, "id" + i));
        }
        // The database is closed before the activity opens, so the app reads the rows through its
        // own adapter.
        db.close();
        Activity main = openMain();
        main.findViewById(R.id.button_songs).performClick();
        PlayerActivity player = Host.next(main);
        // Waiting for playback means the first listed song, Song 1, has started.
        Host.await(() -> service().isPlaying());
        return player;
    }

    private static String title(Activity player) {
        return ((TextView) player.findViewById(R.id.textview_player_title)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets the work the click queued finish before the caller asserts.
        Host.idle();
    }

    /** The play-pause label after the next frame: the view redraws it (no frames drawn here). */
    private static String label(Activity player) {
        View view = player.findViewById(R.id.playerview);
        // A 1×1 bitmap is enough to run the view's draw pass.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return ((TextView) player.findViewById(R.id.button_play_pause)).getText().toString();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Waiting for layout to finish makes findViewHolderForAdapterPosition return holders for
        // the visible rows.
        Host.await(() -> !list.isLayoutRequested());
        return list;
    }

    private static boolean highlighted(RecyclerView list, int row) {
        // A row counts as highlighted when its ColorDrawable background has non-zero alpha; a
        // background of any other type would throw ClassCastException here.
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(row).itemView.getBackground()).getAlpha() != 0;
    }

    private static Notification notification() {
        return shadowOf(service()).getLastForegroundNotification();
    }

    /** Delivers the notification's action, as its PendingIntent does, to the service. */
    private static void fromNotification(int action) {
        // getSavedIntent unwraps the PendingIntent's intent; the tests bear out that action 0 is
        // previous, 1 play/pause, 2 next and 3 stop.
        service().onStartCommand(shadowOf(notification().actions[action].actionIntent).getSavedIntent(), 0, 1);
        Host.idle();
    }

    @Test
    public void trendRowPlayOpensThePlayerOnThatSongAndTheNotificationShowsIt() {
        // The permission is granted before Play; the trend's stream URL is registered so the
        // service can play it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = "https://www.youtube.com/videoplayback?v=piano01&mime=audio";
        playable(url);
        Activity main = openMain();
        RecyclerView trends = main.findViewById(R.id.recycler);
        Host.await(() -> trends.getChildCount() > 0);
        trends.getChildAt(0).findViewById(R.id.button_play).performClick();
        PlayerActivity player = Host.next(main);
        Host.await(() -> service().isPlaying());

        // A trend opens the player with the remote flag and a one-row list, and the notification's
        // reopen intent carries the trend's id "piano01".
        assertTrue(player.getIntent().getBooleanExtra("remote", false));
        assertEquals("Piano Summer Morning", title(player));
        assertEquals(1, list(player).getAdapter().getItemCount());
        assertEquals(url, service().getCurrentSong().getPath());
        assertEquals("Piano Summer Morning", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pause", notification().actions[1].title.toString());
        Intent reopen = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("piano01", reopen.getStringExtra("id"));
        assertTrue(reopen.getBooleanExtra("remote", false));
    }

    @Test
    public void trendPlayedAfterALaterStoredSongIsHighlightedAndShownAgainOnReturn() {
        PlayerActivity songs = openSongs(3);
        // Song 3 is put on first, so the trend is played while the service sits on a later stored
        // song.
        list(songs).findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.await(() -> service().isPlaying());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        playable("https://www.youtube.com/videoplayback?v=piano01&mime=audio");
        Activity main = Host.start(new Intent(songs, MainActivity.class));
        RecyclerView trends = main.findViewById(R.id.recycler);
        Host.await(() -> trends.getChildCount() > 0);
        trends.getChildAt(0).findViewById(R.id.button_play).performClick();
        // The PlayerActivity is built by hand from the started intent so that its lifecycle can be
        // driven through the controller below.
        Host.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PlayerActivity player = controller.get();
        Host.await(() -> service().isPlaying());
        assertEquals("Piano Summer Morning", title(player));
        // The trend is the only row, so row 0 must carry the highlight.
        assertTrue(highlighted(list(player), 0));

        // A full pause-stop-restart-resume cycle, as when the user leaves and returns, must keep
        // the trend's title and keep it playing.
        controller.pause().stop().restart().start().resume();
        Host.idle();
        assertEquals("Piano Summer Morning", title(player));
        assertTrue(service().isPlaying());
    }

    @Test
    public void songsButtonListsTheStoredSongsAndATapPlaysAnotherWithTheHighlightMoved() {
        PlayerActivity player = openSongs(3);
        RecyclerView list = list(player);
        // Of the four stored rows only the three mp3s are listed; Song 1 plays and row 0 is
        // highlighted.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Song 1", title(player));
        assertTrue(highlighted(list, 0));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.await(() -> service().isPlaying());
        assertEquals("Song 3", title(player));
        // The one tap is counted under adCount_PLAY in the default preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(player).getInt("adCount_PLAY", 0));
        list = list(player);
        assertTrue(highlighted(list, 2));
        assertFalse(highlighted(list, 0));

        // The third tap reaches the PLAY interstitial's view_item (3): the ad shows, the count
        // starts again and the song plays.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tap two plays Song 2 and tap three, on row 0, plays Song 1; the -1 default shows the key
        // was written back as 0 rather than missing.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.await(() -> service().isPlaying());
        assertEquals("Song 1", title(player));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(player).getInt("adCount_PLAY", -1));
    }

    @Test
    public void songsButtonWithNoStoredSongSaysSo() {
        Activity main = openMain();
        main.findViewById(R.id.button_songs).performClick();
        assertEquals("No stored song yet", ShadowToast.getTextOfLatestToast());
        // With nothing stored, only the toast answers and no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void nextAndPreviousWrapAroundAndAnEndedSongMovesOn() {
        PlayerActivity player = openSongs(3);
        // Previous from Song 1 wraps to the last song and next from Song 3 wraps to the first.
        click(player, R.id.button_prev);
        assertEquals("Song 3", title(player));
        click(player, R.id.button_next);
        assertEquals("Song 1", title(player));
        click(player, R.id.button_next);
        assertEquals("Song 2", title(player));
        assertTrue(service().isPlaying());

        // 60000 matches the duration given in playable, so Song 2 ends and the service moves on to
        // Song 3 by itself.
        Host.idleFor(60000);
        Host.idle();
        assertEquals("Song 3", title(player));
        assertTrue(service().isPlaying());
    }

    @Test
    public void repeatWinsOverShuffleAndShuffleAloneTakesAnotherSong() {
        PlayerActivity player = openSongs(3);
        // With both repeat and shuffle on, next stays on Song 1, so repeat takes precedence.
        click(player, R.id.checkbox_repeat);
        click(player, R.id.checkbox_shuffle);
        click(player, R.id.button_next);
        assertEquals("Song 1", title(player));
        assertTrue(service().isPlaying());

        // Turning repeat off leaves only shuffle; each of five next taps must land on a different
        // song from the current one.
        click(player, R.id.checkbox_repeat);
        for (int i = 0; i < 5; i++) {
            String before = title(player);
            click(player, R.id.button_next);
            assertNotEquals(before, title(player));
        }
    }

    @Test
    public void playPauseAndStopWorkFromTheViewAndFromTheNotification() {
        PlayerActivity player = openSongs(3);
        assertEquals("Pause", label(player));

        click(player, R.id.button_play_pause);
        assertFalse(service().isPlaying());
        assertEquals("Play", label(player));
        assertEquals("Play", notification().actions[1].title.toString());

        // Action 1 resumes and both labels return to Pause; actions 2 and 0 then go to Song 2 and
        // back to Song 1.
        fromNotification(1);
        assertTrue(service().isPlaying());
        assertEquals("Pause", label(player));
        assertEquals("Pause", notification().actions[1].title.toString());
        fromNotification(2);
        assertEquals("Song 2", title(player));
        fromNotification(0);
        assertEquals("Song 1", title(player));

        // After stop, play/pause starts playback again.
        click(player, R.id.button_stop);
        assertFalse(service().isPlaying());
        assertEquals("Play", label(player));
        click(player, R.id.button_play_pause);
        assertTrue(service().isPlaying());

        // The stop action from the notification also takes the service out of the foreground.
        fromNotification(3);
        assertFalse(service().isPlaying());
        assertTrue(shadowOf(service()).isForegroundStopped());
    }

    @Test
    public void searchItemFiltersRowsByTitleAndAFilteredRowPlays() {
        PlayerActivity player = openSongs(3);
        MenuItem search = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // The upper-case query still matches "Song 2", so the filter ignores case.
        searchView.setQuery("SONG 2", false);
        Host.await(() -> list(player).getAdapter().getItemCount() == 1);
        RecyclerView list = list(player);
        assertEquals("Song 2", ((TextView) list.getChildAt(0).findViewById(R.id.textview_title)).getText().toString());
        // The tapped row sits at position 0 of the filtered list but plays Song 2, not the Song 1
        // at position 0 of the full list.
        list.getChildAt(0).performClick();
        Host.await(() -> service().isPlaying());
        assertEquals("Song 2", title(player));

        // Clearing the query brings back all three rows.
        searchView.setQuery("", false);
        Host.await(() -> list(player).getAdapter().getItemCount() == 3);
    }

    @Test
    public void shareButtonOpensTheChooser() {
        PlayerActivity player = openSongs(1);
        click(player, R.id.fab);
        // The share button starts a chooser that wraps an ACTION_SEND carrying the message_share
        // text.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(player.getString(R.string.message_share), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newPlaylistKeepsTheSelectedSong() {
        PlayerActivity player = openSongs(3);
        ArrayList<DownloadResponse> reversed = new SQLDatabaseAdapter(player).getSongs(true);
        // Reversed, the list is Song 3, Song 2, Song 1; setPlaylist keeps Song 1 current, and next
        // from the last place wraps to Song 3.
        Collections.reverse(reversed);
        service().setPlaylist(reversed);
        assertEquals("Song 1", service().getCurrentSong().getTitle());
        click(player, R.id.button_next);
        assertEquals("Song 3", title(player));
    }

    @Test
    public void unknownOrMissingNotificationActionChangesNothing() {
        PlayerActivity player = openSongs(2);
        // An unknown action, an intent without an action and a null intent arrive with start ids
        // 1, 2 and 3.
        service().onStartCommand(new Intent("action.unknown"), 0, 1);
        service().onStartCommand(new Intent(), 0, 2);
        service().onStartCommand(null, 0, 3);
        Host.idle();
        // Playback, the title and the notification title are all as they were before the three
        // calls.
        assertTrue(service().isPlaying());
        assertEquals("Song 1", title(player));
        assertEquals("Song 1", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
