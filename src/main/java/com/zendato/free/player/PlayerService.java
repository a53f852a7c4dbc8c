/*
 * Runs music playback as an Android service that clients reach through MusicBinder and that also
 * takes control actions from start intents. It holds either a playlist with a current index or, in
 * single-song mode, one song, and playCurrent resolves which song goes to the ExoPlayerAdapter
 * created in onCreate. Intents, view clicks and player callbacks all lead to playNext,
 * playPrevious, playCurrent and refreshUi, which redraws the attached PlayerView and rebuilds the
 * foreground notification. playNext and playPrevious do nothing until setPlaylist has supplied a
 * list, and unbinding stops and releases the player.
 */
package com.zendato.free.player;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zendato.free.models.Playable;
import com.zendato.free.support.widget.PlayerView;
import com.zendato.free.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class PlayerService extends Service implements ExoPlayerAdapter.PlayerEventListener, PlaybackController.UiCallback {
    /**
     * Optional listener; a list song can reach it twice, once as selected from playCurrent and
     * again from onSongStarted.
     */
    private OnSongChangeListener songChangeListener;

    private final IBinder binder = new MusicBinder();
    private ExoPlayerAdapter player;
    private ArrayList<? extends Playable> playlist;
    /**
     * Not adjusted by removeSong and only remapped by setPlaylist when the old song survives, so
     * getCurrentSong, playCurrent and updateNotification check it against the playlist size before
     * use.
     */
    private int currentIndex;

    /**
     * When true, playCurrent, getCurrentSong and updateNotification use currentSong and ignore the
     * playlist, and onPlaybackCompleted does not advance.
     */
    private boolean singleSongMode;

    private Playable currentSong;
    private PlayerView playerView;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("PlayerService", "onCreate: ");
        currentIndex = 0;
        player = new ExoPlayerAdapter(this);
        // The service is its own UI callback and event listener, so player events come back here
        // as onPlaybackStateChanged, onPlaybackCompleted and onSongStarted.
        player.setUiCallback(this);
        player.setPlayerEventListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("PlayerService", "onStartCommand: ");
        // The system may pass a null intent when it restarts the service; handleIntent ignores it,
        // as it does an intent without an action.
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (action == null) return;
        // handles the control actions sent to the service
        switch (action) {
            // Strings must match exactly; any other action is ignored.
            case "action.play.pause":
                player.togglePlayPause();
                refreshUi();
                break;
            case "action.next":
                playNext();
                refreshUi();
                break;
            case "action.prev":
                playPrevious();
                refreshUi();
                break;
            // Only the view is refreshed here, because stopPlayback has already removed the
            // notification with stopForeground.
            case "action.stop":
                stopPlayback();
                refreshPlayerView();
                break;
        }
    }

    private void stopPlayback() {
        // The player is stopped but not released here; release happens in onUnbind.
        if (player.isPlaying()) player.stop();
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (playerView != null) playerView.detach();
        if (player != null) {
            player.stop();
            player.release();
        }
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    public void playNext() {
        if (playlist == null || player == null) return;
        // Repeat takes priority over shuffle: with repeat on, the same index is simply replayed.
        player.autoPlay = false;
        if (player.isRepeatEnabled()) {
            playCurrent();
            return;
        }
        if (player.isShuffleEnabled()) {
            currentIndex = getRandomIndex(currentIndex);
            playCurrent();
        } else {
            currentIndex++;
            // Wraps to the start, e.g. size 3 at index 2 goes to 0.
            if (currentIndex >= playlist.size()) currentIndex = 0;
            playCurrent();
        }
    }

    public void playPrevious() {
        if (playlist == null) return;
        player.autoPlay = false;
        // Wraps backwards, e.g. index 0 in a list of 4 goes to 3; repeat and shuffle are not
        // consulted.
        if (currentIndex == 0) currentIndex = playlist.size() - 1;
        else currentIndex--;
        playCurrent();
    }

    public void playSong(Playable playable, boolean singleSongMode) {
        this.singleSongMode = singleSongMode;
        if (singleSongMode) currentSong = playable;
        else {
            // Matches by equals; if the song is absent, currentIndex stays and the song already at
            // that index plays.
            int index = playlist.indexOf(playable);
            if (index != -1) currentIndex = index;
        }
        playCurrent();
    }

    public void playSongFromList(Playable playable) {
        playSong(playable, false);
    }

    public void playCurrent() {
        Playable song = null;
        if (singleSongMode) song = currentSong;
        else if (currentIndex <= playlist.size() - 1) song = playlist.get(currentIndex);
        // An out-of-range index, e.g. after removeSong shortened the list, leaves song null and
        // nothing plays.
        if (song == null) return;
        // List songs are reported as selected and single songs as played, before the view and
        // player are updated.
        if (songChangeListener != null)
            if (!singleSongMode) songChangeListener.onSongSelected(song);
            else songChangeListener.onSongPlayed(song);
        if (playerView != null) playerView.setSongInfo(song);
        try {
            Logger.log("PlayerService", song.getPath());
            player.play(song);
        } catch (Exception e) {
            // Only IOExceptions reach the user as a toast; other exceptions are printed, and none
            // stop the service.
            if (e instanceof IOException) {
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }
    }

    public void removeSong(Playable song) {
        if (playlist == null || song == null) return;
        int index = playlist.indexOf(song);
        if (index < 0) return;
        // Removes the first equal element without shifting currentIndex, so the index may now
        // point at the next song or past the end.
        playlist.remove(index);
    }

    private void showForegroundNotification(Playable song) {
        try {
            // A fresh helper is built each time from the current mode and play state;
            // startForeground posts the notification and keeps the service in the foreground, and
            // any failure ends in a toast.
            NotificationHelper helper = new NotificationHelper(this, singleSongMode);
            if (player != null) helper.setPlaying(player.isPlaying());
            Notification notification = helper.build(song);
            startForeground(helper.getNotificationId(), notification);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to start foreground player view", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }


    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void disableAutoPlay() {
        if (player != null) player.autoPlay = false;
    }

    /**
     * The single song in single-song mode. Otherwise it reads the playlist, and gives null for a
     * missing playlist or an out-of-range index.
     */
    public Playable getCurrentSong() {
        if (singleSongMode) return currentSong;
        if (playlist == null || playlist.isEmpty()) return null;
        if (currentIndex >= 0 && currentIndex < playlist.size())
            return playlist.get(currentIndex);
        return null;
    }

    //get a random index of the playlist other than the excluded one
    private int getRandomIndex(int excluded) {
        // With zero or one song there is no other index, so 0 is returned; otherwise it redraws
        // until the draw differs from excluded, e.g. size 2 with excluded 1 always ends at 0.
        if (playlist == null || playlist.size() <= 1) return 0;
        int index = new Random().nextInt(playlist.size());
        if (index == excluded) return getRandomIndex(excluded);
        else return index;
    }

    public void setPlayerView(PlayerView playerView) {
        // A different earlier view is detached so only the newest one gets controls; the argument
        // must be non-null because bindPlayerView calls it directly.
        if (this.playerView != null && this.playerView != playerView) this.playerView.detach();
        this.playerView = playerView;
        bindPlayerView();
    }

    private void bindPlayerView() {
        // The view drives the player through the controller, while next, previous, stop and
        // play/pause clicks come back through this service's listeners.
        playerView.setPlaybackController(player);
        playerView.setNavigationListeners(nextClickListener, prevClickListener);
        playerView.setControlListeners(stopListener, playPauseListener);
    }

    private void refreshPlayerView() {
        if (playerView == null) return;
        playerView.invalidate();
    }


    public interface OnSongChangeListener {
        void onSongSelected(Playable song);

        void onSongPlayed(Playable song);
    }

    /**
     * Replaces the playlist and keeps the current index on the previously selected song
     * if the new playlist still contains it.
     *
     * @param playlist the new playlist
     */
    public void setPlaylist(ArrayList<? extends Playable> playlist) {
        Playable previouslySelectedSong = null;
        if (this.playlist != null && currentIndex >= 0 && currentIndex < this.playlist.size())
            previouslySelectedSong = this.playlist.get(currentIndex);

        this.playlist = playlist;

        if (this.playlist == null || previouslySelectedSong == null) return;
        // E.g. old list [a, b, c] at index 1 and new list [b, c] sets the index to 0; if b is
        // missing the old index is kept as is.
        if (this.playlist.indexOf(previouslySelectedSong) != -1)
            currentIndex = this.playlist.indexOf(previouslySelectedSong);

    }

    public ExoPlayerAdapter getPlayer() {
        return player;
    }

    public void refreshUi() {
        refreshPlayerView();
        updateNotification();
    }

    private void updateNotification() {
        // A playlist is required even in single-song mode, so no notification is built before
        // setPlaylist.
        if (playlist == null || player == null) return;
        Playable selectedSong = null;
        if (singleSongMode) selectedSong = currentSong;
        else if (currentIndex >= 0
                && currentIndex < playlist.size()
                && playlist.get(currentIndex) != null)
            selectedSong = playlist.get(currentIndex);
        if (selectedSong != null)
            showForegroundNotification(selectedSong);
    }

    public void setSingleSongMode(boolean singleSongMode) {
        // Only changes the mode; the next playCurrent, getCurrentSong or notification update uses
        // it.
        this.singleSongMode = singleSongMode;
    }

    public class MusicBinder extends Binder {
        /**
         * Local clients cast the binder from onBind and call this to reach the service instance
         * directly.
         */
        public PlayerService getService() {
            return PlayerService.this;
        }
    }


    public void setSongChangeListener(OnSongChangeListener songChangeListener) {
        this.songChangeListener = songChangeListener;
    }

    private View.OnClickListener prevClickListener = v -> playPrevious();

    private View.OnClickListener nextClickListener = v -> playNext();


    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while no player or view is attached; the click goes to the player, then the
            // view redraws its controls.
            if (player == null || playerView == null) return;
            player.onPlayPauseClicked();
            playerView.updateControls();
        }
    };

    private View.OnClickListener stopListener = v -> {
        if (player == null || playerView == null) return;
        player.onStopClicked();
        playerView.updateControls();
    };

    //player callbacks
    @Override
    public void onPlaybackIdle() {
    }

    @Override
    public void onPlaybackStateChanged() {
        // Each state change rebuilds the notification, whose helper reads the player's current
        // playing state.
        refreshUi();
    }

    @Override
    public void onPlaybackCompleted() {
        // In list mode completion advances through playNext, so repeat and shuffle apply; a single
        // song just ends.
        if (!singleSongMode) {
            playNext();
        }
    }

    @Override
    public void onSongStarted() {
        refreshUi();
        // Reports the song that started: the single song in single-song mode, else the playlist
        // song at the current index.
        if (songChangeListener != null) {
            if (getCurrentSong() != null)
                songChangeListener.onSongSelected(getCurrentSong());
        }
    }
}
