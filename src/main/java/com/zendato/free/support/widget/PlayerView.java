/*
 * Inflates view_player into itself and keeps each control in a field. The controller supplies the
 * play-pause label and the toggles' state, and the toggles write back to it. Click listeners come
 * from the caller through the two setters. detach drops the controller and the listeners, so the
 * view keeps no handle on the service.
 */
package com.zendato.free.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendato.free.R;
import com.zendato.free.models.Playable;
import com.zendato.free.player.PlaybackController;

/**
 * The player controls: the song's title, prev / play-pause / next / stop buttons and repeat /
 * shuffle toggles. The service sets the button listeners; the toggles write the controller's
 * flags. The play-pause label follows the controller on updateControls and on every redraw, so
 * the service's invalidate() shows a change made from the notification.
 */
public class PlayerView extends LinearLayout {

    private PlaybackController playbackController;
    private TextView titleView;
    private Button prevButton;
    private Button playPauseButton;
    private Button nextButton;
    private Button stopButton;
    private CheckBox repeatCheckBox;
    private CheckBox shuffleCheckBox;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_player, this, true);
        titleView = findViewById(R.id.textview_player_title);
        prevButton = findViewById(R.id.button_prev);
        playPauseButton = findViewById(R.id.button_play_pause);
        nextButton = findViewById(R.id.button_next);
        stopButton = findViewById(R.id.button_stop);
        repeatCheckBox = findViewById(R.id.checkbox_repeat);
        shuffleCheckBox = findViewById(R.id.checkbox_shuffle);
        // The null check covers a toggle flipped after detach has dropped the controller; the flag
        // is then simply not written.
        repeatCheckBox.setOnCheckedChangeListener((button, checked) -> {
            if (playbackController != null) playbackController.setRepeatEnabled(checked);
        });
        shuffleCheckBox.setOnCheckedChangeListener((button, checked) -> {
            if (playbackController != null) playbackController.setShuffleEnabled(checked);
        });
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
        // Shows the new controller's state at once instead of waiting for the next draw.
        updateControls();
    }

    public void setSongInfo(Playable song) {
        // Only the title is shown; the song itself is not kept.
        titleView.setText(song.getTitle());
    }

    public void setNavigationListeners(View.OnClickListener next, View.OnClickListener prev) {
        // A null listener clears the button's handler, which detach relies on.
        nextButton.setOnClickListener(next);
        prevButton.setOnClickListener(prev);
    }

    public void setControlListeners(View.OnClickListener stop, View.OnClickListener playPause) {
        stopButton.setOnClickListener(stop);
        playPauseButton.setOnClickListener(playPause);
    }

    /**
     * Shows Pause while the controller plays, else Play, and the controller's repeat and shuffle.
     */
    public void updateControls() {
        // Expects a controller to be set: unlike dispatchDraw, this path reads it without a null
        // check.
        showPlayPause();
        // setChecked calls the change listener only when the state changes, and that listener
        // writes the same value back to the controller, so the round trip leaves the flags as they
        // were.
        repeatCheckBox.setChecked(playbackController.isRepeatEnabled());
        shuffleCheckBox.setChecked(playbackController.isShuffleEnabled());
    }

    /**
     * Unhooks the view from the service: no listeners, no controller.
     */
    public void detach() {
        // Cleared first, so dispatchDraw stops reading the controller on later draws.
        playbackController = null;
        setNavigationListeners(null, null);
        setControlListeners(null, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Skipped while no controller is set, as after detach.
        if (playbackController != null) showPlayPause();
        super.dispatchDraw(canvas);
    }

    // The text is set only when it changes, as setting it requests another layout and draw.
    private void showPlayPause() {
        String label = playbackController.isPlaying() ? "Pause" : "Play";
        // contentEquals compares the shown CharSequence by characters, so a button already showing
        // "Play" is left untouched.
        if (!label.contentEquals(playPauseButton.getText())) playPauseButton.setText(label);
    }
}
