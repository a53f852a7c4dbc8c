/*
 * Fetches the remote config in the background and stores it in the default shared preferences. The
 * saved copy then answers questions about the API switch and the delayed-ad user. The rest is
 * plain preference state kept beside it: the ad-free flag and a download counter. Until a config
 * is saved, the getters fall back to null or false.
 */
package com.zendato.free.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zendato.free.R;
import com.zendato.free.models.Config;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches and keeps the remote config, and the per-user state kept beside it.
 */
public class ConfigUtils {
    private static final String AD_FREE = "adFree";
    private static final String DOWNLOAD_COUNT = "downloadCount";

    public interface OnCheckFinishedListener {
        void onCheckFinished(int userType, boolean isSound);
    }

    /**
     * Fetches the config off the main thread and saves it, then answers on the main thread with
     * the user type save stored (Config.SHAKAL or Config.USER) and the isSound flag. A failed
     * fetch saves nothing and answers from the defaults.
     */
    @SuppressLint("StaticFieldLeak")
    public static void checkConfig(Activity activity, final OnCheckFinishedListener listener) {
        // The application context is taken for saving, so the background work does not use the
        // activity itself.
        final Context context = activity.getApplicationContext();
        final String address = activity.getString(R.string.config_url);
        new AsyncTask<Void, Void, Config>() {
            @Override
            protected Config doInBackground(Void... voids) {
                // try-with-resources closes the response on every path, including the thrown
                // non-2xx case.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(address).build()).execute()) {
                    // A non-2xx answer becomes an IOException, so it takes the same default path
                    // as a network failure.
                    if (!response.isSuccessful()) throw new IOException("Config answered " + response.code());
                    Config config = Config.fromJson(response.body().string());
                    config.save(context);
                    return config;
                } catch (IOException e) {
                    Logger.log("ConfigUtils", "Config fetch failed: " + e.getMessage());
                    // The defaults are parsed but not saved, so whatever config was saved before,
                    // or none, stays as it was.
                    return Config.fromJson(Config.getDefaultValues());
                }
            }

            @Override
            protected void onPostExecute(Config config) {
                // onPostExecute runs on the main thread; isRahim true maps to SHAKAL and false to
                // USER.
                listener.onCheckFinished(config.isRahim() ? Config.SHAKAL : Config.USER, config.isSound());
            }
        }.execute();
    }

    /**
     * The config checkConfig saved, or null when none was saved.
     */
    public static Config getSavedConfig(Context context) {
        // Without the "config" preference key nothing was saved, and Config.fromSP is not
        // consulted.
        if (!prefs(context).contains("config")) return null;
        return Config.fromSP(context);
    }

    public static boolean isDelayedAdUser(Context context) {
        Config config = getSavedConfig(context);
        // No saved config answers false.
        return config != null && config.isRahim();
    }

    /**
     * Why the API may not be used now, or null when it may: the server switches it off through
     * the saved config's isApiActive.
     */
    public static String getRestriction(Context context) {
        Config config = getSavedConfig(context);
        // With no saved config the API counts as allowed and null is returned.
        if (config != null && !config.getApiActive()) return "The service is switched off";
        return null;
    }

    /**
     * True once the user holds the no-ads reward.
     */
    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean(AD_FREE, false);
    }

    public static void setAdFree(Context context, boolean adFree) {
        prefs(context).edit().putBoolean(AD_FREE, adFree).apply();
    }

    public static void incrementDownloadCount(Context context) {
        SharedPreferences prefs = prefs(context);
        // Starts from 0 when nothing is stored yet.
        prefs.edit().putInt(DOWNLOAD_COUNT, prefs.getInt(DOWNLOAD_COUNT, 0) + 1).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
