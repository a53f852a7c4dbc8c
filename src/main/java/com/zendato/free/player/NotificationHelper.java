/*
 * Builds the player notification from a Playable and two pieces of state. singleSongMode is fixed
 * at construction and passed to PlayerActivity as its remote extra. playing is set by a caller
 * before each build and picks the middle action's label. Each action is a PendingIntent that
 * starts PlayerService with an action string, and the notification id is a constant shared by
 * every build.
 */
package com.zendato.free.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zendato.free.R;
import com.zendato.free.activities.PlayerActivity;
import com.zendato.free.models.DownloadResponse;
import com.zendato.free.models.Playable;

/**
 * Builds the player's foreground notification: the song's title, prev / play-pause / next / stop
 * actions sent to PlayerService, and a tap that reopens PlayerActivity on the song.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "player";
    private static final int NOTIFICATION_ID = 1;

    private final Context context;
    private final boolean singleSongMode;
    private boolean playing;

    public NotificationHelper(Context context, boolean singleSongMode) {
        this.context = context;
        this.singleSongMode = singleSongMode;
    }

    /**
     * Picks the play-pause action's label: Pause while playing, else Play.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public Notification build(Playable song) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on every build on Android 8 and later. Creating a channel whose id already
            // exists does not add a second channel, and low importance shows the notification
            // without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps updates posted under the same id from alerting again.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(song.getTitle())
                .setContentIntent(createContentIntent(song))
                .setOnlyAlertOnce(true)
                .addAction(0, "Prev", createActionIntent("action.prev"))
                .addAction(0, playing ? "Pause" : "Play", createActionIntent("action.play.pause"))
                .addAction(0, "Next", createActionIntent("action.next"))
                .addAction(0, "Stop", createActionIntent("action.stop"))
                .build();
    }

    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action);
        // All four actions use request code 0 but differ by action, so they stay separate
        // PendingIntents. FLAG_UPDATE_CURRENT makes an existing one take the new intent's extras.
        return PendingIntent.getService(context, 0, intent, getFlags());
    }

    /**
     * Carries what PlayerActivity reads: "id", "remote" and, for a DownloadResponse, its JSON.
     */
    private PendingIntent createContentIntent(Playable song) {
        Intent intent = new Intent(context, PlayerActivity.class);
        // SINGLE_TOP reuses a PlayerActivity already on top of its task, which then gets the
        // intent through onNewIntent instead of as a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("id", song.getId());
        intent.putExtra("remote", singleSongMode);
        if (song instanceof DownloadResponse)
            intent.putExtra(DownloadResponse.class.getName(), ((DownloadResponse) song).toJson());
        return PendingIntent.getActivity(context, 0, intent, getFlags());
    }

    private int getFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
