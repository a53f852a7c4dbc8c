/*
 * Plugs a reader for suggestion answers into Gson. create hands back SuggestionAdapter for the
 * exact type List<String> and null for anything else, which lets Gson pick its usual adapters.
 */
package com.zendato.free.vendor;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the suggestion answer {@code ["query", ["s1", "s2", ...]]} as the List&lt;String&gt; of
 * suggestions. Only List&lt;String&gt; is handled; any other answer shape throws.
 */
public class SuggestionTypeAdapterFactory implements TypeAdapterFactory {

    /**
     * Type tokens compare exactly, so ArrayList<String> or a raw List does not match.
     */
    private static final TypeToken<?> SUGGESTIONS = TypeToken.getParameterized(List.class, String.class);

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!SUGGESTIONS.equals(type)) return null;
        return (TypeAdapter<T>) new SuggestionAdapter();
    }

    private static class SuggestionAdapter extends TypeAdapter<List<String>> {

        @Override
        public List<String> read(JsonReader in) throws IOException {
            List<String> suggestions = new ArrayList<>();
            // For ["ab", ["abc", "abd"], {}] the outer array is entered, "ab" is read and dropped,
            // the inner list yields [abc, abd] and the trailing object is skipped.
            in.beginArray();
            // the typed query
            in.nextString();
            in.beginArray();
            while (in.hasNext()) {
                suggestions.add(in.nextString());
            }
            in.endArray();
            // anything after the suggestion list is not used
            while (in.hasNext()) {
                in.skipValue();
            }
            // endArray closes the outer array, leaving the reader after the whole answer.
            in.endArray();
            return suggestions;
        }

        @Override
        public void write(JsonWriter out, List<String> value) {
            throw new UnsupportedOperationException("Suggestions are only read");
        }
    }
}
