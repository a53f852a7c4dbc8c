/*
 * Appends the encoded query to the saved search_url with no separator, so the stored address must
 * already end where the query goes; "rock & roll" is appended as "rock+%26+roll".
 */
package com.zendato.free.vendor;

import android.app.Activity;

import com.zendato.free.models.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the search API address from the saved config.
 */
public class UrlBuilder {

    /**
     * The config's search_url followed by the query, URL-encoded as UTF-8.
     */
    public static String buildSearchUrl(String query, Activity activity) throws UnsupportedEncodingException {
        return Config.fromSP(activity).getSearchUrl() + URLEncoder.encode(query, "UTF-8");
    }
}
