/*
 * Builds the app's shared objects once in onCreate, and screens reach them by casting
 * getApplicationContext. DataManager comes first because config, ThemeManager and ForumManager
 * read from it; the others do not depend on each other.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebSettings;

import com.korastar.myapp.android.R;
import com.wellaren.account.CredentialStore;
import com.wellaren.account.ForumManager;
import com.wellaren.core.MediaManager;
import com.wellaren.core.ModuleTracker;
import com.wellaren.core.Preferences;
import com.wellaren.core.ThemeManager;
import com.wellaren.data.Config;
import com.wellaren.data.DataManager;
import com.wellaren.util.DownloadHelper;

/** The app: creates, once, everything that its screens read. */
public class ApplicationContext extends Application {
    public Config config;
    public ThemeManager themeManager;
    public DataManager dataManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;
    public DownloadHelper downloadHelper;
    public Preferences preferences;
    public ModuleTracker moduleTracker;
    public MediaManager mediaManager;
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Reads and parses the raw data file on the main thread at app start; an unreadable file
        // stops the app here.
        dataManager = new DataManager(this);
        config = dataManager.config;
        themeManager = new ThemeManager(config.theme);
        forumManager = new ForumManager(dataManager);
        credentialStore = new CredentialStore(this);
        downloadHelper = new DownloadHelper(this);
        preferences = new Preferences(this);
        moduleTracker = new ModuleTracker(this);
        mediaManager = new MediaManager();
        // The user agent is the platform WebView default with the app name appended after a space.
        userAgent = WebSettings.getDefaultUserAgent(this) + " " + getString(R.string.app_name);
    }

    /** The screens start activities through this context too, which Android allows only in a new task. */
    @Override
    public void startActivity(Intent intent) {
        // The flag is added to the caller's own intent object before the start.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
