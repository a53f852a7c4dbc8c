/*
 * Search reply holding a status string, a message and a list of results.
 */
package com.zendato.free.models;

import java.util.ArrayList;

public class SearchResponse extends Response {

    private final String STATUS_OK = "ok";
    private final String STATUS_LONG_DURATION = "longDuration";

    private String status;
    private String message;
    /**
     * Starts as an empty list, so getItems returns a list even when no items were set.
     */
    private ArrayList<SearchResult> items = new ArrayList<>();

    /**
     * The constant-first comparison returns false, rather than throwing, when status is null.
     */
    public boolean isOk() {
        return STATUS_OK.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<SearchResult> getItems() {
        return items;
    }

}
