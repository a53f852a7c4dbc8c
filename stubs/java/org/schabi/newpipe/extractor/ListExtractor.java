/*
 * Stand-in for NewPipe Extractor: fetches a list page (search results or a playlist) through the
 * Downloader given to NewPipe and reads the YouTube stand-in's answer
 * {"items":[{"type":"STREAM"|"CHANNEL","name","url","thumbnail"}...]}.
 */
package org.schabi.newpipe.extractor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the search and playlist extractors: fetchPage, then getInitialPage.
 */
public abstract class ListExtractor {

    private InfoItemsPage initialPage;

    /**
     * The address fetchPage requests.
     */
    public abstract String getUrl() throws IOException;

    /**
     * Fetches the first page. A failed fetch (including a non-2xx answer) throws IOException, an
     * answer that does not parse throws ExtractionException.
     */
    public void fetchPage() throws IOException, ExtractionException {
        // Fetches again on every call, unlike the library's fetchPage, which returns at once when
        // the page is already fetched.
        String body = NewPipe.getDownloader().download(getUrl());
        try {
            JSONArray array = new JSONObject(body).getJSONArray("items");
            List<InfoItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                InfoItem.InfoType type = InfoItem.InfoType.valueOf(item.getString("type"));
                String name = item.getString("name");
                String url = item.getString("url");
                String thumbnail = item.getString("thumbnail");
                items.add(type == InfoItem.InfoType.STREAM
                        ? new StreamInfoItem(name, url, thumbnail)
                        : new InfoItem(type, name, url, thumbnail));
            }
            initialPage = new InfoItemsPage(items);
        } catch (JSONException | IllegalArgumentException e) {
            throw new ExtractionException(e);
        }
    }

    /**
     * The page read by fetchPage (null before it).
     */
    public InfoItemsPage getInitialPage() {
        return initialPage;
    }

    /**
     * Holds items only. The library's page also carries the next page and any errors, so here
     * there is never a second page.
     */
    public static class InfoItemsPage {

        private final List<InfoItem> items;

        public InfoItemsPage(List<InfoItem> items) {
            this.items = items;
        }

        public List<InfoItem> getItems() {
            return items;
        }
    }
}
