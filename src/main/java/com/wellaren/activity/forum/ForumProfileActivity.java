/*
 * Shows a member's profile rows from the server's "profile" list.
 */
package com.wellaren.activity.forum;

public class ForumProfileActivity extends ForumListActivity {
    @Override
    protected String path() {
        return "profile";
    }
}
