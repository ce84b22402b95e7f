/*
 * Built from one entry of the data file's "modules" array.
 */
package com.wellaren.data;

import org.json.JSONObject;

/** One entry of the app's navigation: a web module or a forum module. */
public class Module {
    public final long id;
    public final String title;
    /** "web" or "forum". */
    public final String kind;
    /** A forum module's server address, ending in "/". */
    public final String forumUrl;
    public final Web web;
    private final String guid;

    public Module(JSONObject json) {
        // Missing keys give 0 for id and "" for strings, except forumUrl, which is null when
        // absent; web is built only if its key exists.
        id = json.optLong("id");
        guid = json.optString("guid");
        title = json.optString("title");
        kind = json.optString("kind");
        forumUrl = json.optString("forumUrl", null);
        web = json.has("web") ? new Web(json.optJSONObject("web")) : null;
    }

    public String getGuid() {
        return guid;
    }
}
