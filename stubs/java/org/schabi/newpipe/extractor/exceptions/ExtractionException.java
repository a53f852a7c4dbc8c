/*
 * Stand-in for NewPipe Extractor: thrown when an answer cannot be read or a service is unknown.
 */
package org.schabi.newpipe.extractor.exceptions;

/**
 * An extraction failure other than a failed fetch (those are IOExceptions).
 */
public class ExtractionException extends Exception {

    public ExtractionException(String message) {
        super(message);
    }

    public ExtractionException(Throwable cause) {
        super(cause);
    }
}
