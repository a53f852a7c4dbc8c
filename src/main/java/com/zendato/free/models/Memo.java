/*
 * Search result whose thumbnail comes from artwork_url and whose video id comes from the id field.
 */
package com.zendato.free.models;

public class Memo extends SearchResult {
    public String id;
    public String artwork_url;

    @Override
    public String getThumbnail() {
        return artwork_url;
    }

    @Override
    public String getVideoId() {
        return id;
    }
}
