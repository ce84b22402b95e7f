/*
 * Sends form-encoded POST requests to each forum module's server and parses every JSON answer. One
 * ForumAccount is cached per module, so the session, config and user loaded by one call are seen
 * by the next. Every public operation goes through getForum and then call, and call attaches the
 * account's session as a header, so loadUser must succeed before calls that need a signed-in user.
 * The name and password are held once for the whole manager, not per module, and loadUser reads
 * them when it runs.
 */
package com.wellaren.account;

import com.wellaren.common.ErrorLogger;
import com.wellaren.data.DataManager;
import com.wellaren.entity.forum.ForumAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Talks to each forum module's server: form posts, answered in JSON. */
public class ForumManager {
    /** The credentials that loadUser signs in with. */
    public String username;
    public String password;
    private final DataManager dataManager;
    /**
     * Accounts by module id; entries are only ever added, so each module keeps the same account
     * for the manager's life.
     */
    private final Map<Long, ForumAccount> forums = new HashMap<Long, ForumAccount>();

    public ForumManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /** The one account of that forum module. */
    public synchronized ForumAccount getForum(long moduleId) {
        ForumAccount account = forums.get(moduleId);
        if (account == null) {
            // The module's forumUrl is the base that call appends paths to, e.g. the base ending
            // in "/" plus "signin".
            account = new ForumAccount(moduleId, dataManager.getModule(moduleId).forumUrl);
            forums.put(moduleId, account);
        }
        return account;
    }

    public boolean hasCredentials() {
        return username != null && password != null;
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void loadForumConfig(long moduleId) throws IOException, JSONException {
        ForumAccount account = getForum(moduleId);
        account.config = new ForumAccount.Config(call(account, "config"));
    }

    /** Signs in with the credentials and loads the user; without them or when refused, user is null. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        ForumAccount account = getForum(moduleId);
        // Cleared first so that a refusal, or missing credentials, leaves the account signed out
        // instead of showing the previous user.
        account.user = null;
        if (!hasCredentials()) return;
        // A session kept from an earlier sign-in is still sent as X-Session with this request.
        JSONObject answer = call(account, "signin", "name", username, "password", password);
        // A missing session key means refused: user stays null and isSignedIn answers false.
        account.session = answer.optString("session", null);
        if (account.session != null) account.user = new ForumAccount.User(answer.getJSONObject("user"));
    }

    /** Adds a member; returns null, or the server's refusal. */
    public String signUp(long moduleId, String name, String password) throws IOException, JSONException {
        return call(getForum(moduleId), "signup", "name", name, "password", password).optString("error", null);
    }

    /** Ends the session on the server; false when there was none or the server did not end it. */
    public boolean signOut(long moduleId) {
        ForumAccount account = getForum(moduleId);
        try {
            // An answer with an "error" key counts as not signed out; an exception is logged and
            // also gives false.
            return account.session != null && !call(account, "signout").has("error");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        } finally {
            // Runs on every path, so the local session is dropped even when the server call fails.
            account.session = null;
        }
    }

    /** One of the forum's lists (people, statistics, search, ...): rows of "label" and "value". */
    public List<Map<String, String>> getList(long moduleId, String path, String... params) throws IOException, JSONException {
        JSONObject answer = call(getForum(moduleId), path, params);
        // The server's error text becomes the exception message, which ForumListActivity shows to
        // the user.
        if (answer.has("error")) throw new IOException(answer.getString("error"));
        JSONArray items = answer.getJSONArray("items");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Map<String, String> row = new HashMap<String, String>();
            row.put("label", item.optString("label"));
            row.put("value", item.optString("value"));
            rows.add(row);
        }
        return rows;
    }

    /** Posts the name and value pairs (a null value is left out) with the session; the answer or the server's error. */
    private JSONObject call(ForumAccount account, String path, String... params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        // Reads params as name and value pairs; a trailing name with no value is ignored because i
        // + 1 must stay in range.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) continue;
            // Only values are URL-encoded; names are written as given. Example: ("name", "ann b",
            // "password", null) gives the body "name=ann+b".
            body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(account.url + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (account.session != null) connection.setRequestProperty("X-Session", account.session);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Status 400 and above read the error stream, so a JSON error body is parsed and
            // returned like a normal answer.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                // The "\\A" delimiter makes Scanner return the whole stream as one token.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } finally {
            connection.disconnect();
        }
    }
}
