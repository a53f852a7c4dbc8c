/*
 * Stand-in for NewPipe Extractor: a video entry of a result or playlist page.
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;

/**
 * An InfoItem of type STREAM; its url is https://www.youtube.com/watch?v=ID.
 */
public class StreamInfoItem extends InfoItem {

    public StreamInfoItem(String name, String url, String thumbnailUrl) {
        super(InfoType.STREAM, name, url, thumbnailUrl);
    }
}
