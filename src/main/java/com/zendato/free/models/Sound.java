/*
 * Holds one freesound sample's data. It serves both as the Downloadable the download code takes
 * and as the row model that SoundsAdapter draws. Title, url and artwork are fixed at construction;
 * filePath and playing are set later.
 */
package com.zendato.free.models;

import com.zendato.free.vendor.Downloadable;

/**
 * One freesound sample: title, mp3 url and waveform artwork. The playing flag is kept by
 * AndroidPlayer and shown by SoundsAdapter.
 */
public class Sound implements Downloadable {

    private String title;
    private String mp3Url;
    private String artwork;
    /**
     * Null until setFilePath is called.
     */
    private String filePath;
    /**
     * False for a new sound. AndroidPlayer sets and clears it, and the row's button label follows
     * it.
     */
    private boolean playing;

    public Sound(String title, String mp3Url, String artwork) {
        this.title = title;
        this.mp3Url = mp3Url;
        this.artwork = artwork;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The mp3 url, used both for playing and downloading.
     */
    @Override
    public String getUrl() {
        return mp3Url;
    }

    @Override
    public void setFilePath(String path) {
        this.filePath = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getArtwork() {
        return artwork;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
