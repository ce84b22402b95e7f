/*
 * Lists the forum's people by asking the server for "people".
 */
package com.wellaren.activity.forum;

public class ForumPeopleActivity extends ForumListActivity {
    @Override
    protected String path() {
        return "people";
    }
}
