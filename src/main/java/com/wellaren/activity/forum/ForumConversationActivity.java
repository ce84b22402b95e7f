/*
 * Lists the forum's conversations by asking the server for "conversations".
 */
package com.wellaren.activity.forum;

public class ForumConversationActivity extends ForumListActivity {
    @Override
    protected String path() {
        return "conversations";
    }
}
