/*
 * Drives WebFragment inside MainActivity through Robolectric's WebView shadow. The tests call the
 * fragment's WebViewClient, WebChromeClient, download listener and JavaScript bridge directly,
 * then check what gets loaded, which intents start, which download requests are queued and how the
 * options menu reacts. Module 1 loads a URL; module 2 loads inline HTML under a fixed base URL.
 * The fragment and WebView are looked up again after every module switch, because the container
 * may hold new ones.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.korastar.myapp.android.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /**
     * The URL that module 1, shown at start, loads.
     */
    private static final String HOME = "https://example.com/";
    private MainActivity activity;
    private ApplicationContext app;
    private WebFragment fragment;
    private WebView webView;

    @Before
    public void showHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (ApplicationContext) activity.getApplication();
        attach();
        MimeTypeMap types = MimeTypeMap.getSingleton();
        // Registers the mp4 and zip types so that extension lookups for clip.mp4 and archive.zip
        // in these tests find a type.
        shadowOf(types).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(types).addExtensionMimeTypeMapping("zip", "application/zip");
    }

    private void show(long moduleId) {
        activity.showModule(app.dataManager.getModule(moduleId));
        attach();
    }

    private void attach() {
        // Idles so the fragment transaction commits before the fragment and its WebView are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        webView = activity.findViewById(R.id.web);
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void modulesLoadTheirContentAndAreTracked() {
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        // LocaleHelper's value for Robolectric's default en-US locale goes out as a header with
        // the URL load.
        assertEquals("en-US,en;q=0.8", shadowOf(webView).getLastAdditionalHttpHeaders().get("Accept-Language"));
        show(2);
        assertEquals("http://wellaren_base", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(app.dataManager.getWeb(2).getData(), shadowOf(webView).getLastLoadDataWithBaseURL().data);
        show(1);
        // Each showing adds one to a per-module counter in module_tracker. The "home" key reaches
        // 2, from the start and the return to module 1; "about" reaches 1.
        assertEquals(2, app.getSharedPreferences("module_tracker", 0).getInt("home", 0));
        assertEquals(1, app.getSharedPreferences("module_tracker", 0).getInt("about", 0));
    }

    @Test
    public void menuFollowsLoadingErrorsAndTheme() {
        Menu menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // While a page loads, cancel and refresh are shown and backward is hidden because there is
        // no history. The default LIGHT theme gives the black refresh icon.
        client().onPageStarted(webView, HOME, null);
        fragment.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        assertFalse(menu.findItem(R.id.menu_backward).isVisible());
        assertEquals("ic_refresh_black_24dp", activity.getResources().getResourceEntryName(
                shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId()));

        // Once the page has finished and history exists, cancel hides and backward shows.
        // Selecting backward calls goBack once.
        client().onPageFinished(webView, HOME);
        shadowOf(webView).setCanGoBack(true);
        fragment.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_backward));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        webView.loadUrl("https://example.com/other");
        // An error replaces the page with the app's "Page not found" HTML and shows the error
        // description as a toast.
        client().onReceivedError(webView, -2, "Host not found", HOME);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Page not found"));
        assertEquals("Host not found", ShadowToast.getTextOfLatestToast());
        // The first refresh after the error loads the failing URL, HOME here, not the last one
        // loaded, and does not call reload. The second refresh, with no error pending, calls
        // reload once.
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        show(2);
        fragment.onPrepareOptionsMenu(menu);
        // The inline-HTML module hides refresh.
        assertFalse(menu.findItem(R.id.menu_refresh).isVisible());
    }

    @Test
    public void linksReachTheirTargets() {
        // URL, then the started intent's action or class, and its data or "URL" extra.
        String[][] links = {
            {"https://news.example/latest.rss", Intent.ACTION_VIEW, "https://news.example/latest.rss"},
            {"//redirect.disqus.com/url?url=a", Intent.ACTION_VIEW, "http://redirect.disqus.com/url?url=a"},
            {"market://details?id=com.example", Intent.ACTION_VIEW, "market://details?id=com.example"},
            {"wellaren.youtube:abc123", Intent.ACTION_VIEW, "vnd.youtube:abc123"},
            {"wellaren.video:https://v.example/clip.mp4", ExoMediaPlayerActivity.class.getName(), "https://v.example/clip.mp4"},
            {"wellaren.audio:https://a.example/song.mp3", MediaPlayerActivity.class.getName(), null},
            {"http://wellaren_base/page.html", WebBrowserActivity.class.getName(), "http:///page.html"},
            {"wtai://wp/mc;5551234", Intent.ACTION_VIEW, "tel:5551234"},
            {"tel:5551234", Intent.ACTION_DIAL, "tel:5551234"},
            {"mailto:info@example.com", Intent.ACTION_SENDTO, "mailto:info@example.com"},
            {"https://v.example/clip.mp4", WebActionActivity.class.getName(), "https://v.example/clip.mp4"},
            {"https://example.com/about", WebBrowserActivity.class.getName(), "https://example.com/about"},
            {"intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", Intent.ACTION_VIEW,
                "market://search?q=pname:com.example.scanner"},
            // Other schemes, and a youtube link without an id, go to startActivityIfNeeded, which
            // Robolectric does not record.
            {"geo:0,0?q=cafe", null, null},
            {"wellaren.youtube:", null, null},
        };
        // Links are followed one after another, as a user taps them.
        for (String[] link : links) {
            assertTrue(link[0], client().shouldOverrideUrlLoading(webView, link[0]));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (link[1] == null) {
                assertNull(link[0], started);
                continue;
            }
            // Intents aimed at one of the app's classes carry the link in their URL extra; action
            // intents carry it as their data.
            String target = started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
            assertEquals(link[0], link[1], target);
            String data = started.getComponent() != null ? started.getStringExtra("URL") : started.getDataString();
            assertEquals(link[0], link[2], data);
            if (link[0].equals("wellaren.youtube:abc123")) assertEquals("abc123", started.getStringExtra("VIDEO_ID"));
        }
        // The audio link starts MediaPlayerActivity without a URL extra. The address goes to the
        // media manager instead.
        assertEquals("https://a.example/song.mp3", app.mediaManager.url);

        // A repeat of the last link, about: and the loading spinner start nothing.
        assertTrue(client().shouldOverrideUrlLoading(webView, "wellaren.youtube:"));
        // about: links return false, so the WebView loads them itself.
        assertFalse(client().shouldOverrideUrlLoading(webView, "about:blank"));
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://example.com/simple-loading.html"));
        // This single null check covers all three calls above.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A link followed during a load stays in this WebView.
        fragment.pageIdle = false;
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void downloadsAreRequestedOrPermissionAsked() {
        // With storage permission granted, a download the page starts is queued straight away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://files.example/report.pdf", "agent", null, "application/pdf", 10);
        // The Wi-Fi-only preference is set after the first request, so it applies only to the zip.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_wifi_only", true).commit();
        fragment.pageIdle = true;
        // With the page idle, a link to archive.zip is handed to the download manager too, and
        // returns true.
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://files.example/archive.zip"));

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
        assertEquals(2, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest report = Shadow.extract(downloads.getRequest(0));
        // The PDF lands as report.pdf in the app's download folder. With Wi-Fi-only off, both
        // Wi-Fi and mobile networks are allowed.
        assertEquals(app.downloadHelper.getDownloadUri("report.pdf"), report.getDestination());
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, report.getAllowedNetworkTypes());
        ShadowDownloadManager.ShadowRequest archive = Shadow.extract(downloads.getRequest(1));
        assertEquals("archive.zip", archive.getTitle().toString());
        // The zip takes its title from the URL, is limited to Wi-Fi, and is announced in a toast.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, archive.getAllowedNetworkTypes());
        assertEquals("Downloading: archive.zip", ShadowToast.getTextOfLatestToast());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://files.example/other.pdf", "agent", null, "application/pdf", 10);
        // Once permission is denied, a download asks for it instead and queues nothing new.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(2, downloads.getRequestCount());
    }

    @Test
    public void fileChooserResultReachesThePage() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Object> received = new ArrayList<Object>();
        // received::add is the ValueCallback. The fragment starts a chooser whose wrapped
        // EXTRA_INTENT is GET_CONTENT.
        chrome.onShowFileChooser(webView, received::add, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Request code 1 with RESULT_OK passes the picked Uri to the page as a one-element array.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/photo.jpg")));
        assertEquals(Uri.parse("file:///sdcard/photo.jpg"), ((Uri[]) received.get(0))[0]);

        ((WebFragment.AppWebChromeClient) chrome).openFileChooser(received::add);
        // On the older openFileChooser path, a cancelled pick passes null to the callback.
        fragment.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));
    }

    @Test
    public void javaScriptBridgeShowsToastsAndTellsTheTheme() {
        // The bridge is registered under the name WellaRen. With no theme set it reports LIGHT.
        WebFragment.JavaScriptBridge bridge = (WebFragment.JavaScriptBridge) shadowOf(webView).getJavascriptInterface("WellaRen");
        bridge.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals("LIGHT", bridge.getDisplayTheme());
    }

    @Test
    public void pageEventsUpdateProgressTitleAndDisqusSignIn() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ProgressBar progress = activity.findViewById(R.id.web_progress);
        // Below 100 the bar is shown with the current value; at 100 it hides.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // The page title becomes the action bar title.
        chrome.onReceivedTitle(webView, "Example News");
        assertEquals("Example News", activity.getSupportActionBar().getTitle());

        webView.loadUrl("https://disqus.example/");
        // When a load finishes at Disqus's login-success address, the view goes back to the
        // module's URL and its history is cleared.
        client().onPageFinished(webView, "http://disqus.com/next/login-success/");
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }

    @Test
    public void screensOpenTheirUrls() {
        Intent page = new Intent().putExtra("URL", "https://example.com/page");
        // The browser screen loads its URL extra in the WebView at the root of its content.
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, page).setup().get();
        WebView browserView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/page", shadowOf(browserView).getLastLoadedUrl());

        Intent clip = new Intent().putExtra("URL", "https://v.example/clip.mp4");
        WebActionActivity action = Robolectric.buildActivity(WebActionActivity.class, clip).setup().get();
        // The action screen starts a VIEW intent typed from the URL's extension, video/mp4 here,
        // and finishes itself.
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/mp4", viewer.getType());
        assertTrue(action.isFinishing());

        ExoMediaPlayerActivity video = Robolectric.buildActivity(ExoMediaPlayerActivity.class, clip).setup().get();
        VideoView videoView = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        // The video screen plays the URL extra in a VideoView.
        assertEquals("https://v.example/clip.mp4", shadowOf(videoView).getVideoURIString());

        app.mediaManager.setMedia("https://a.example/song.mp3", "Song");
        // The audio screen reads its URL and title from the media manager. The shadow needs media
        // info for that data source before it can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://a.example/song.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayerActivity audio = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = (ViewGroup) ((ViewGroup) audio.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Song", ((TextView) layout.getChildAt(0)).getText().toString());
        // Child 0 shows the title; child 1 is the play control, whose label reads Play after one
        // click.
        layout.getChildAt(1).performClick();
        assertEquals("Play", ((TextView) layout.getChildAt(1)).getText().toString());
    }
}
