/*
 * Holds a web module's type and data as read from the data file.
 */
package com.wellaren.data;

import org.json.JSONObject;

/** A web module's content: type "Link" with a URL as data, or inline HTML. */
public class Web {
    private final String type;
    private final String data;

    public Web(JSONObject json) {
        type = json.optString("type");
        // Both fields become "" when their key is missing.
        data = json.optString("data");
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
