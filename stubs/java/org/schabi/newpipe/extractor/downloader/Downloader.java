/*
 * Stand-in for NewPipe Extractor: the fetch the app supplies (DownloaderImpl) and every extractor
 * uses.
 */
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

/**
 * Fetches an address for the extractors.
 */
public abstract class Downloader {

    /**
     * GETs the url and returns the body as text; a failure or a non-2xx answer throws.
     */
    public abstract String download(String url) throws IOException;
}
