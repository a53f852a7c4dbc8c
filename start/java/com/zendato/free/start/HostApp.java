/*
 * Overrides bindService for the app run under Robolectric. It builds the named service with
 * Robolectric.setupService and hands its onBind result to the connection in a task posted to the
 * main looper. The connection therefore fires only when a later idle runs that task, not during
 * the bindService call.
 */
package com.zendato.free.start;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.zendato.free.App;

import org.robolectric.Robolectric;

/**
 * The app as the host runs it (robolectric.properties names it): Robolectric does not create a
 * bound service, so the system's part of bindService, creating the service and handing its
 * binder to the connection on the main looper, is done here.
 */
public class HostApp extends App {

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                connection.onServiceConnected(service.getComponent(), Robolectric.setupService(type).onBind(service));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        // Returns true before the task runs, so an unknown service class surfaces only later, as
        // an IllegalStateException thrown on the main looper.
        return true;
    }
}
