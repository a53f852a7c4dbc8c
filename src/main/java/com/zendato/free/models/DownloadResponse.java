/*
 * Holds one track that can be played or downloaded: its video id, title, thumbnail, extension,
 * either a remote URL or a local file path, and mutable playback flags. One constructor builds it
 * from a SearchResult and a resolved URL, the other from stored file metadata. getPath prefers the
 * local file and falls back to the URL, so the same object serves streamed and local playback.
 * Equality and hashing use only the id, so collections match a track whatever its other fields
 * hold.
 */
package com.zendato.free.models;

import android.graphics.Bitmap;

import com.zendato.free.vendor.Downloadable;

public class DownloadResponse extends Response implements Playable, Downloadable {

    private String id;
    public String artist;
    public String thumbnail;
    private String title;
    private String duration;
    /**
     * Playback state that a player changes through setPlaying and setBuffering; both start false
     * for every new instance.
     */
    private boolean isPlaying = false;
    private boolean isBuffering = false;
    private String status;
    public Bitmap thumbBitmap;
    public boolean processed = false;
    public boolean isPlay = false;
    /**
     * Local file location; it stays null for instances built from a SearchResult until setFilePath
     * is called, and while it is null getPath returns url.
     */
    private String filepath;
    private Long length;
    private String categories;
    private int bitrate;
    private float average_rating;
    private String view_count;
    private String video_url;
    private float progress;
    private String step_id;
    private boolean ready;
    private float step_progress;
    private Long expires_in;
    private String extension;
    private String url;

    /**
     * Streaming form: filepath stays null, so getPath returns resolvedURL, and artist, duration
     * and the other metadata fields stay unset.
     */
    public DownloadResponse(SearchResult searchResult, String resolvedURL) {
        this.url = resolvedURL;
        this.title = searchResult.getTitle();
        this.id = searchResult.getVideoId();
        this.thumbnail = searchResult.getThumbnail();
        this.extension = searchResult.getExtension();
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return this.id;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setBuffering(boolean buffering) {
        isBuffering = buffering;
    }

    public boolean isBuffering() {
        return this.isBuffering;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        this.isPlaying = playing;
    }

    public Long getLength() {
        return length;
    }

    public String getArtist() {
        return artist;
    }

    public String getCategories() {
        return categories;
    }

    public int getBitrate() {
        return bitrate;
    }

    public float getAverageRating() {
        return average_rating;
    }

    public String getView_count() {
        return view_count;
    }

    public float getProgress() {
        return progress;
    }

    public boolean isReady() {
        return ready;
    }

    public String getStep_id() {
        return step_id;
    }

    public float getStep_progress() {
        return step_progress;
    }

    public Long getExpires_in() {
        return expires_in;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        if(filepath == null){
            return getUrl();
        }
            return this.filepath;

    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public String getVideoUrl() {
        return this.video_url;
    }

    /**
     * Local-file form: url stays null and getPath returns filepath, unless filepath is null too,
     * in which case getPath returns null.
     */
    public DownloadResponse(String title, String artist, String extension, String filepath, String thumbnail, String videoId) {
        this.title = title;
        this.artist = artist;
        this.extension = extension;
        this.filepath = filepath;
        this.thumbnail = thumbnail;
        this.id = videoId;
    }

    public void setFilePath(String filePath) {
        this.filepath = filePath;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        DownloadResponse that = (DownloadResponse) object;
        // An instance without an id equals only itself, which was handled above, so two distinct
        // id-less tracks never match.
        if(id == null) return  false;
        if(that.id == null) return  false;
        return this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, which stays consistent with equals because equal objects always
        // share a non-null id or are the same instance.
        return id != null ? id.hashCode() : 0;
    }
}
