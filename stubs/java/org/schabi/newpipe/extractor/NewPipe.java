/*
 * Stand-in for NewPipe Extractor (not served by any registry): keeps the Downloader given at init
 * and hands out the one service, YouTube (id 0), whose extractors read the YouTube stand-in's JSON.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.localization.Localization;

/**
 * Entry point: init, then getService.
 */
public class NewPipe {

    private static final StreamingService YOUTUBE = new StreamingService();
    private static Downloader downloader;

    /**
     * The stand-in's answers do not depend on the localization.
     */
    public static void init(Downloader d, Localization localization) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }

    public static StreamingService getService(int serviceId) throws ExtractionException {
        // Only id 0 is served here, while in the library SoundCloud has id 1 and other ids name
        // further services.
        if (serviceId != 0) {
            throw new ExtractionException("No service with id " + serviceId);
        }
        return YOUTUBE;
    }
}
