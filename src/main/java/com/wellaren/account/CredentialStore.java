/*
 * Keeps one name and one password per forum module in a private preferences file, keyed by the
 * account's moduleId, so a stored sign-in lasts longer than the in-memory ForumManager state.
 */
package com.wellaren.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumAccount;

/** Each forum account's name and password, kept in the app's preferences; null removes one. */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    /**
     * Null until setUsername has stored a name for this module; each key is the prefix plus the
     * module id, e.g. "username_4" for module 4.
     */
    public String getUsername(ForumAccount account) {
        return preferences.getString("username_" + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void setUsername(ForumAccount account, String username) {
        preferences.edit().putString("username_" + account.moduleId, username).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password_" + account.moduleId, password).apply();
    }
}
