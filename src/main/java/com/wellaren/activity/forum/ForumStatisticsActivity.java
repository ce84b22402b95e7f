/*
 * Shows the forum's statistics from the server's "statistics" list.
 */
package com.wellaren.activity.forum;

public class ForumStatisticsActivity extends ForumListActivity {
    @Override
    protected String path() {
        return "statistics";
    }
}
