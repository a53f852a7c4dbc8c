/*
 * Wraps one lazily created MediaPlayer behind PlaybackController and tracks its progress with
 * three flags, because MediaPlayer cannot be asked whether it is preparing or stopped. play resets
 * and prepares, and the prepared listener starts playback unless stop came first. togglePlayPause
 * pauses, resumes or prepares again after a stop, and the error listener returns everything to
 * idle. The listeners are attached once, when the player is created.
 */
package com.zendato.free.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.zendato.free.models.Playable;

import java.io.IOException;

/**
 * The service's player. ExoPlayer is not available, so it plays through android.media.MediaPlayer:
 * play prepares asynchronously and starts once prepared. Started and completed go to the
 * PlayerEventListener, state changes and idle to the UiCallback.
 */
public class ExoPlayerAdapter implements PlaybackController {

    /**
     * Written by the service (false on every user navigation); the adapter does not read it.
     */
    public boolean autoPlay;

    private final Context context;
    private MediaPlayer mediaPlayer;
    private UiCallback uiCallback;
    private PlayerEventListener playerEventListener;
    private boolean repeatEnabled;
    private boolean shuffleEnabled;
    // preparing: loading the song; prepared: started, paused or completed; stopped: stopped by the
    // user (also while preparing), prepared again by togglePlayPause.
    private boolean preparing;
    private boolean prepared;
    private boolean stopped;

    public ExoPlayerAdapter(Context context) {
        this.context = context;
    }

    public void setUiCallback(UiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    /**
     * Drops whatever was playing and starts loading the song's path; it plays once prepared.
     */
    public void play(Playable playable) throws IOException {
        // Every song reuses the same MediaPlayer, and reset puts it back to idle from any state.
        // The flags are cleared before setDataSource, so if that throws, the adapter stays idle
        // with no song and the IOException reaches the caller.
        if (mediaPlayer == null) mediaPlayer = createMediaPlayer();
        mediaPlayer.reset();
        preparing = false;
        prepared = false;
        stopped = false;
        mediaPlayer.setDataSource(playable.getPath());
        mediaPlayer.prepareAsync();
        preparing = true;
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            preparing = false;
            // Example: play, then stop before loading ends. stop only set stopped, so here the
            // prepared player is stopped instead of started. prepared stays false, which leaves
            // togglePlayPause to prepare it again.
            if (stopped) {
                mp.stop();
                return;
            }
            prepared = true;
            mp.start();
            if (playerEventListener != null) playerEventListener.onSongStarted();
        });
        player.setOnCompletionListener(mp -> {
            // prepared stays true after completion, so a later togglePlayPause calls start, which
            // plays the song again from the beginning.
            if (uiCallback != null) uiCallback.onPlaybackStateChanged();
            if (playerEventListener != null) playerEventListener.onPlaybackCompleted();
        });
        // Handled here, so a failed song does not count as completed and skip to the next one.
        player.setOnErrorListener((mp, what, extra) -> {
            preparing = false;
            prepared = false;
            stopped = false;
            // reset leaves the player idle with all flags false, so togglePlayPause does nothing
            // until the next play.
            mp.reset();
            if (uiCallback != null) uiCallback.onPlaybackIdle();
            return true;
        });
        return player;
    }

    /**
     * Pauses while playing, else resumes; after a stop the song is prepared and played again.
     */
    @Override
    public void togglePlayPause() {
        // With no player yet every branch is false, so the call does nothing. When the song was
        // stopped while still preparing, clearing stopped is enough, because the pending prepare
        // then starts the song.
        if (isPlaying()) {
            mediaPlayer.pause();
        } else if (prepared) {
            mediaPlayer.start();
        } else if (stopped) {
            stopped = false;
            if (!preparing) {
                mediaPlayer.prepareAsync();
                preparing = true;
            }
        }
    }

    public void stop() {
        // With nothing loaded neither branch runs, but the UI is still told the player is idle.
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
            stopped = true;
        } else if (preparing) {
            stopped = true;
        }
        if (uiCallback != null) uiCallback.onPlaybackIdle();
    }

    public void release() {
        if (mediaPlayer == null) return;
        mediaPlayer.release();
        mediaPlayer = null;
        preparing = false;
        prepared = false;
        stopped = false;
    }

    @Override
    public boolean isPlaying() {
        // prepared is checked first, so a player that is null, idle or still preparing is never
        // queried.
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void onPlayPauseClicked() {
        togglePlayPause();
        if (uiCallback != null) uiCallback.onPlaybackStateChanged();
    }

    @Override
    public void onStopClicked() {
        stop();
        if (uiCallback != null) uiCallback.onPlaybackStateChanged();
    }

    @Override
    public boolean isRepeatEnabled() {
        return repeatEnabled;
    }

    @Override
    public void setRepeatEnabled(boolean repeatEnabled) {
        this.repeatEnabled = repeatEnabled;
    }

    @Override
    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    @Override
    public void setShuffleEnabled(boolean shuffleEnabled) {
        this.shuffleEnabled = shuffleEnabled;
    }

    /**
     * Playback events the service acts on.
     */
    public interface PlayerEventListener {
        void onSongStarted();

        void onPlaybackCompleted();
    }
}
