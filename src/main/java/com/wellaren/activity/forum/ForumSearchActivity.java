/*
 * Shows search results from the server's "search" list.
 */
package com.wellaren.activity.forum;

public class ForumSearchActivity extends ForumListActivity {
    @Override
    protected String path() {
        return "search";
    }
}
