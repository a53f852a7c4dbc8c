package com.google.android.gms.ads;

/**
 * Stand-in for the banner sizes; g is the standard banner, 50 dp high.
 */
public class AdSize {
    public static final AdSize g = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
