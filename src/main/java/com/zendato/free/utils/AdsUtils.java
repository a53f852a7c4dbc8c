/*
 * Keeps one counter per ad key in the default shared preferences and uses the remote config to
 * decide when an interstitial is due. Callers raise the counter with incrementCounter and ask
 * shouldShowAd separately. shouldShowAd finds the key's interstitial through getAdUnit and resets
 * the counter only when it answers true.
 */
package com.zendato.free.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendato.free.models.Config;

/**
 * Counts the user's actions per key ("SEARCH", "DOWNLOAD", "PLAY") against each interstitial's
 * view_item.
 */
public class AdsUtils {
    /**
     * Prefix of the preference keys: "DOWNLOAD" is counted under "adCount_DOWNLOAD".
     */
    private static final String COUNT = "adCount_";

    public static void incrementCounter(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing count reads as 0, so the first call stores 1.
        prefs.edit().putInt(COUNT + key, prefs.getInt(COUNT + key, 0) + 1).apply();
    }

    /**
     * True when the key's interstitial is active and its count has reached view_item; the count
     * then starts again.
     */
    public static boolean shouldShowAd(Context context, String key) {
        Config.AdsBean.AdsInterBean inter = getAdUnit(Config.fromSP(context), key);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With view_item 3, counts 0 to 2 answer false; at 3 the counter goes back to 0 and the
        // answer is true. An unknown key or an inactive interstitial answers false and leaves the
        // count as it is.
        if (inter == null || !inter.isActive() || prefs.getInt(COUNT + key, 0) < inter.getViewItem()) return false;
        prefs.edit().putInt(COUNT + key, 0).apply();
        return true;
    }

    public static Config.AdsBean.AdsInterBean getAdUnit(Config config, String key) {
        switch (key) {
            case "SEARCH":
                return config.getAds().getSearchInter();
            case "DOWNLOAD":
                return config.getAds().getDownloadInter();
            case "PLAY":
                return config.getAds().getPlayInter();
            default:
                // Any other key has no interstitial, so shouldShowAd answers false for it.
                return null;
        }
    }
}
