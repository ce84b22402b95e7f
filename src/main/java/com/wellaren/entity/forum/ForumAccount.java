/*
 * Holds one forum module's state on the client: the base URL, the session sent with each request,
 * and the config and user the server last returned. ForumManager creates one account per module
 * and fills its fields; the is methods only read them, and every switch check answers false until
 * a config has been loaded.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/** One forum module's server, with the config and the signed-in user that it sent. */
public class ForumAccount {
    public final long moduleId;
    /** The server's address, ending in "/". */
    public String url;
    /** The session that the server gave at sign-in. */
    public String session;
    public Config config;
    /**
     * Null when signed out; loadUser sets it only after the server gave a session.
     */
    public User user;

    public ForumAccount(long moduleId, String url) {
        this.moduleId = moduleId;
        this.url = url;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isRestricted() {
        return user != null && user.restricted;
    }

    public boolean isGuestSearchEnabled() {
        // Only the exact string "1" turns a switch on; "true", a missing key or an unloaded config
        // all give false.
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    /** The forum's switches, "1" for on. */
    public static class Config {
        public final String peopleEnabled;
        public final String signUpEnabled;
        public final String guestSearchEnabled;
        public final String messageEnabled;
        public final String conversationEnabled;

        public Config(JSONObject json) {
            // The null fallback leaves a missing switch as null rather than "".
            peopleEnabled = json.optString("peopleEnabled", null);
            signUpEnabled = json.optString("signUpEnabled", null);
            guestSearchEnabled = json.optString("guestSearchEnabled", null);
            messageEnabled = json.optString("messageEnabled", null);
            conversationEnabled = json.optString("conversationEnabled", null);
        }
    }

    public static class User {
        public final long userId;
        public final String userName;
        public final String avatarUrl;
        public final boolean restricted;

        public User(JSONObject json) {
            // Missing keys give 0, "", "" and false.
            userId = json.optLong("userId");
            userName = json.optString("userName");
            avatarUrl = json.optString("avatarUrl");
            restricted = json.optBoolean("restricted");
        }
    }
}
