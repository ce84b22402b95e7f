/*
 * Shows the forum's settings from the server's "settings" list.
 */
package com.wellaren.activity.forum;

public class ForumSettingsActivity extends ForumListActivity {
    @Override
    protected String path() {
        return "settings";
    }
}
