/*
 * Each subclass supplies only a path name; this class reads the intent's extras, asks
 * ForumManager.getList for that path, and shows the rows in a two-line list. The background task
 * returns either the rows or an error message string, and onPostExecute tells them apart by type.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.korastar.myapp.android.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.BackgroundTask;

import java.util.List;
import java.util.Map;

/**
 * Shows one list of the forum of ARG_MODULE_ID, as its server answers it, with the search query
 * (ARG_SEARCH_QUERY) and the member (ARG_USER_ID, ARG_USER_NAME) when given.
 */
public abstract class ForumListActivity extends AppCompatActivity {
    /** The server's name of the list. */
    protected abstract String path();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        setContentView(list);
        if (getIntent().hasExtra("ARG_USER_NAME")) setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        final String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
        // The user id is sent as text only when the extra exists; otherwise it is null, and call
        // leaves null values out, so an absent query is omitted the same way.
        final String userId = getIntent().hasExtra("ARG_USER_ID") ? String.valueOf(getIntent().getLongExtra("ARG_USER_ID", 0)) : null;
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    return appContext.forumManager.getList(moduleId, path(), "query", query, "userId", userId);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    // The message, possibly null, is returned in place of the rows; a server
                    // refusal arrives here as getList's IOException carrying the server's error
                    // text.
                    return ex.getMessage();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object rows) {
                if (rows instanceof List) {
                    // Each row's label fills the first text line and its value the second.
                    list.setAdapter(new SimpleAdapter(ForumListActivity.this, (List<Map<String, String>>) rows,
                            android.R.layout.simple_list_item_2, new String[] {"label", "value"},
                            new int[] {android.R.id.text1, android.R.id.text2}));
                } else {
                    Toast.makeText(ForumListActivity.this, getString(R.string.load_failed) + ": " + rows, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
