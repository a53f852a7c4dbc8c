/*
 * Walks the app through two launches with Host and saves a screenshot of each screen it reaches.
 * The screens are the splash, the screen the fetched config routes to and the player opened from
 * its first row's play button. On the second launch they are the screen opened at once and the one
 * its first row opens. Each step takes the next started activity with Host.next, then uses
 * Host.await with shown until its recycler has a child, so screenshots are taken only after the
 * lists are filled.
 */
package com.zendato.free.start;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zendato.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start (not a test): runs the app in Robolectric from the manifest's launcher activity with
 * the stand-in server answering, the way a user starts it twice, and saves a PNG of each screen
 * it reaches under target/. README: the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.setUp();
        // The host's media decoder: every address plays, three minutes long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // First start: the splash fetches the config, which routes to the music app.
        Activity splash = Host.launch();
        // Taken before idleFor, so it shows the splash as set up and not yet routed.
        Host.screenshot(splash, "screen-1-splash");
        Host.idleFor(1200);
        Activity first = Host.next(splash);
        Host.await(() -> shown(first));
        Host.screenshot(first, "screen-2-" + first.getClass().getSimpleName());

        // Play on the first trend opens the player on that song.
        ((RecyclerView) first.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.button_play).performClick();
        Activity player = Host.next(first);
        Host.await(() -> shown(player));
        Host.screenshot(player, "screen-3-" + player.getClass().getSimpleName());

        // Second start: the config is saved, so the splash opens the sound browser at once.
        Activity again = Host.launch();
        Activity sounds = Host.next(again);
        Host.await(() -> shown(sounds));
        Host.screenshot(sounds, "screen-4-" + sounds.getClass().getSimpleName());

        // A tap on the first tag opens its sounds.
        RecyclerView tags = sounds.findViewById(R.id.recycler);
        tags.getChildAt(0).performClick();
        Activity tag = Host.next(sounds);
        Host.await(() -> shown(tag));
        Host.screenshot(tag, "screen-5-" + tag.getClass().getSimpleName());
    }

    /**
     * True once R.id.recycler exists and has at least one child laid out. An activity without that
     * view never satisfies it, so Host.await would give up after 20 s with an AssertionError.
     */
    private static boolean shown(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        return list != null && list.getChildCount() > 0;
    }
}
