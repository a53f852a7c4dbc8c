package com.google.android.gms.ads;

/**
 * Stand-in for the banner sizes; SMART_BANNER is 50 dp high here.
 */
public class AdSize {
    /**
     * A fixed 50 dp here, while the library's smart banner is 32, 50 or 90 dp high depending on
     * the screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
