package com.zendato.free.vendor;

import com.google.gson.Gson;
import com.zendato.free.support.Model;

/**
 * Json Parser used to parse server response
 */

public class JsonParser {

    /**
     * deserialize json string to class
     *
     * @param json server response
     * @param t    class model
     * @param <T>  generic types
     * @return Model instance
     */
    public static <T extends Model> T fromJson(String json, Class<T> t) {
        // Null input returns null without calling Gson. Malformed JSON makes Gson throw
        // JsonSyntaxException.
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, t);
    }

}
