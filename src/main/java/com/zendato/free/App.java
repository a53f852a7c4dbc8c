/*
 * Keeps app-wide state: a lazily created tracker and the reference to PlayerService. onCreate
 * binds the service with auto-create, and the connection callbacks set and clear playerService.
 * Callers of getPlayerService must handle null both before the first connection and after a
 * disconnect.
 */
package com.zendato.free;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.analytics.Tracker;
import com.zendato.free.player.PlayerService;

/**
 * Holds the app's one tracker and binds the player service when the app starts.
 */
public class App extends Application {
    private Tracker tracker;
    private PlayerService playerService;

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerService = ((PlayerService.MusicBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Binding is asynchronous: bindService returns before onServiceConnected runs, so
        // playerService is still null right after onCreate.
        bindService(new Intent(this, PlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Synchronized so that two threads calling at once still share one Tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    /**
     * Null until the service is connected.
     */
    public PlayerService getPlayerService() {
        return playerService;
    }
}
