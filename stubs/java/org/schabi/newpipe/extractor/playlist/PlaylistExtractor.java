/*
 * Stand-in for NewPipe Extractor: reads a playlist's items from the YouTube stand-in's answer to
 * the playlist address (404, so IOException, for an unknown list id).
 */
package org.schabi.newpipe.extractor.playlist;

import org.schabi.newpipe.extractor.ListExtractor;

/**
 * The items of one playlist.
 */
public class PlaylistExtractor extends ListExtractor {

    private final String url;

    public PlaylistExtractor(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
