/*
 * Stand-in for NewPipe Extractor: the YouTube service, which makes the search and playlist
 * extractors.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.playlist.PlaylistExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeSearchExtractor;

/**
 * Makes extractors; nothing is fetched until their fetchPage.
 */
public class StreamingService {

    StreamingService() {
    }

    public YoutubeSearchExtractor getSearchExtractor(String query) {
        return new YoutubeSearchExtractor(query);
    }

    /**
     * @param url a playlist address, https://www.youtube.com/playlist?list=ID
     */
    public PlaylistExtractor getPlaylistExtractor(String url) {
        // The url goes unchecked here, whereas the library throws ExtractionException for an
        // address it cannot parse.
        return new PlaylistExtractor(url);
    }
}
