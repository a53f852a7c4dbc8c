package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in tracker (no analytics service is rebuilt here): it keeps the screen name and logs
 * every hit it is sent.
 */
public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only logs here, whereas the library's send queues the hit for Google Analytics.
     */
    public void send(Map<String, String> hit) {
        Log.i("Tracker", "hit " + hit + " on screen " + screenName);
    }
}
