/*
 * Declares what the player's controls may ask of whatever plays the songs: toggling and reading
 * playback, the user's play/pause and stop, and the repeat and shuffle flags. The nested callback
 * lets the player tell the UI to refresh, or that playback has gone idle.
 */
package com.zendato.free.player;

/**
 * What the player view and the service ask of the player: play/pause, stop and the repeat and
 * shuffle flags, which the service reads when it picks the next song.
 */
public interface PlaybackController {

    void togglePlayPause();

    boolean isPlaying();

    /**
     * The user's play/pause; unlike togglePlayPause it also reports the state change.
     */
    void onPlayPauseClicked();

    /**
     * The user's stop; reports the state change.
     */
    void onStopClicked();

    boolean isRepeatEnabled();

    void setRepeatEnabled(boolean repeatEnabled);

    boolean isShuffleEnabled();

    void setShuffleEnabled(boolean shuffleEnabled);

    /**
     * Tells the UI side that it should show the player's state again.
     */
    interface UiCallback {
        void onPlaybackStateChanged();

        void onPlaybackIdle();
    }
}
