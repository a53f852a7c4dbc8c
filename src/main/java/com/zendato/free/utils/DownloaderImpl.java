/*
 * Supplies NewPipe's extractor with page text fetched over OkHttp. init must run with a builder
 * before getInstance returns anything, and each call with a builder replaces the kept instance and
 * its client.
 */
package com.zendato.free.utils;

import org.schabi.newpipe.extractor.downloader.Downloader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The NewPipe Downloader on OkHttp 3: one kept instance, made by init.
 */
public class DownloaderImpl extends Downloader {

    /**
     * Null until init is called with a builder.
     */
    private static DownloaderImpl instance;
    private final OkHttpClient client;

    private DownloaderImpl(OkHttpClient.Builder builder) {
        client = builder.build();
    }

    /**
     * Builds the instance from the builder and keeps it; a null builder returns the kept one.
     */
    public static DownloaderImpl init(OkHttpClient.Builder builder) {
        if (builder != null) {
            instance = new DownloaderImpl(builder);
        }
        // With a null builder and no earlier init, this is null.
        return instance;
    }

    public static DownloaderImpl getInstance() {
        return instance;
    }

    /**
     * GETs the url; a non-2xx answer throws IOException.
     */
    @Override
    public String download(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // The whole body is read into a string before the response is closed.
            return response.body().string();
        }
    }
}
