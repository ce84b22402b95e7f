/*
 * Lists the forum's messages by asking the server for "messages".
 */
package com.wellaren.activity.forum;

public class ForumMessageActivity extends ForumListActivity {
    @Override
    protected String path() {
        return "messages";
    }
}
