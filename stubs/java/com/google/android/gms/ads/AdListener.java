package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (no ad service is rebuilt here). The app overrides
 * a() = loaded, c() = closed and a(int) = failed to load.
 */
public class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }
}
