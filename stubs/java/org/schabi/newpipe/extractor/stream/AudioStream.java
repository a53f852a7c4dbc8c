/*
 * Stand-in for NewPipe Extractor: one audio stream address of a video.
 */
package org.schabi.newpipe.extractor.stream;

/**
 * An audio stream; its url can be handed to a download manager or a player.
 */
public class AudioStream {

    private final String url;

    public AudioStream(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
