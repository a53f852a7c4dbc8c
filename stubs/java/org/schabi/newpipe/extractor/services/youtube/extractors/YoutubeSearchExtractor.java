/*
 * Stand-in for NewPipe Extractor: reads the YouTube stand-in's search answer, videos and channels
 * whose titles hold every word of the query.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import org.schabi.newpipe.extractor.ListExtractor;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * The first page of results for one query.
 */
public class YoutubeSearchExtractor extends ListExtractor {

    private final String query;

    public YoutubeSearchExtractor(String query) {
        this.query = query;
    }

    @Override
    public String getUrl() throws IOException {
        return "https://www.youtube.com/results?search_query=" + URLEncoder.encode(query, "UTF-8");
    }
}
