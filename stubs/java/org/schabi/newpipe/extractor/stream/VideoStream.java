/*
 * Stand-in for NewPipe Extractor: one video stream address of a video.
 */
package org.schabi.newpipe.extractor.stream;

/**
 * A video stream; its url can be handed to a download manager.
 */
public class VideoStream {

    private final String url;

    public VideoStream(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
