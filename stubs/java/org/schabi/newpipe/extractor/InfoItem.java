/*
 * Stand-in for NewPipe Extractor: one entry of a result or playlist page (a stream, or a channel
 * that callers skip).
 */
package org.schabi.newpipe.extractor;

/**
 * An entry with its name, address and thumbnail; streams are StreamInfoItems.
 */
public class InfoItem {

    private final InfoType infoType;
    private final String name;
    private final String url;
    private final String thumbnailUrl;

    public InfoItem(InfoType infoType, String name, String url, String thumbnailUrl) {
        this.infoType = infoType;
        this.name = name;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
    }

    public InfoType getInfoType() {
        return infoType;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Only STREAM and CHANNEL exist here, while the library's InfoType also has PLAYLIST.
     */
    public enum InfoType {
        STREAM, CHANNEL
    }
}
