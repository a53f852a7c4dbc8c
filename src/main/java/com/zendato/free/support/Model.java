/*
 * Serialises any model with Gson, which reads the runtime subclass's fields, so each subclass
 * writes its own data.
 */
package com.zendato.free.support;

import com.google.gson.Gson;

/**
 * Base of the JSON models; BaseActivity.parseExtra reads back what toJson writes.
 */
public class Model {

    public String toJson() {
        return new Gson().toJson(this);
    }
}
