/*
 * Plain holder for one search hit. Title, thumbnail and videoId are public fields set directly,
 * while url and extension are set later through their setters.
 */
package com.zendato.free.models;

/**
 * One search hit, read by Gson from the search API's items or filled from a NewPipe stream item.
 * isPlay carries the play-or-download choice through the stream extraction.
 */
public class SearchResult {

    public String title;
    public String thumbnail;
    public String videoId;
    /**
     * Starts false for every new result, including ones Gson creates from JSON that has no such
     * key.
     */
    public boolean isPlay = false;
    private String url;
    private String extension;

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
