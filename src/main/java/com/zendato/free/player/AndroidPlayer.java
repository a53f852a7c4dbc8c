/*
 * Lazily created singleton that owns one MediaPlayer and remembers both the sound it was asked to
 * play and the adapter to redraw. play resets and reuses the MediaPlayer, pause either pauses or
 * drops a preparing sound, and release frees it. Each of them clears the previous sound's playing
 * flag through unmarkCurrent before redrawing.
 */
package com.zendato.free.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.zendato.free.adapters.SoundsAdapter;
import com.zendato.free.models.Sound;
import com.zendato.free.utils.Logger;

import java.io.IOException;

/**
 * Plays one sound at a time through a MediaPlayer shared by the whole app. The sound that plays is
 * marked playing and the adapter it came from is notified, so its row shows the state.
 */
public class AndroidPlayer {

    private static AndroidPlayer instance;

    private Context context;
    private MediaPlayer mediaPlayer;
    private Sound currentSound;
    private SoundsAdapter adapter;

    private AndroidPlayer(Context context) {
        this.context = context;
    }

    public static AndroidPlayer getInstance(Context context) {
        if (instance == null)
            instance = new AndroidPlayer(context.getApplicationContext());
        return instance;
    }

    /**
     * Stops the sound that plays, then prepares this one and starts it once prepared.
     */
    public void play(final Sound sound, SoundsAdapter adapter) {
        // The previous sound loses its flag first, so at most one sound is marked playing.
        unmarkCurrent();
        this.adapter = adapter;
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        else
            mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(sound.getUrl());
        } catch (IOException e) {
            Logger.log("AndroidPlayer", "Cannot play " + sound.getUrl() + ": " + e.getMessage());
            Toast.makeText(context, "Cannot play this sound", Toast.LENGTH_SHORT).show();
            // On failure no sound is marked, and the redraw shows the previous sound's row as Play
            // again.
            adapter.notifyDataSetChanged();
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                unmarkCurrent();
                notifyAdapter();
            }
        });
        mediaPlayer.prepareAsync();
        // The flag is set right after prepareAsync, before any audio plays, so the row shows Pause
        // while the sound loads. A pause during that time resets the player.
        currentSound = sound;
        sound.setPlaying(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * A sound still preparing is dropped instead, so it does not start after the user paused it.
     */
    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            else
                mediaPlayer.reset();
        }
        unmarkCurrent();
        notifyAdapter();
    }

    /**
     * Frees the MediaPlayer; the next play makes a new one.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        unmarkCurrent();
        adapter = null;
    }

    private void unmarkCurrent() {
        if (currentSound != null) {
            currentSound.setPlaying(false);
            currentSound = null;
        }
    }

    private void notifyAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
