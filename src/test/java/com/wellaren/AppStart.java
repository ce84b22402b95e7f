/*
 * Reads the app's modules and starts one forum stub on the port of each module's forum URL, then
 * builds MainActivity. It prints the navigation entries, opens each entry in turn, pumps the main
 * looper so background loads can post their results, and walks the content view printing visible
 * text and web content. The stub is stopped in a finally block even when setup fails.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.korastar.myapp.android.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test of the suite: runs the app as Android would, under Robolectric, with the
 * forum stand-in on the port of the app's data file, and prints what each module's screen shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        ForumServer forum = new ForumServer("stubs/forumstub/forum.json");
        // Modules with no forum URL start nothing; a stub is started once for each module that has
        // one.
        for (Module module : app.dataManager.getModules()) {
            if (module.forumUrl != null) forum.start(Uri.parse(module.forumUrl).getPort());
        }
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView navigation = activity.findViewById(R.id.navigation);
            for (int i = 0; i < navigation.getCount(); i++) {
                System.out.println("Navigation entry: " + navigation.getItemAtPosition(i));
            }
            for (int i = 0; i < navigation.getCount(); i++) {
                // Entry 0 is already shown once setup finishes, so only the later entries are
                // clicked. The position also serves as the row id.
                if (i > 0) navigation.performItemClick(null, i, i);
                // Fifty rounds of idling plus a 20 ms sleep give background threads about one
                // second. Results they post run only when the looper is idled.
                for (int wait = 0; wait < 50; wait++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("== " + navigation.getItemAtPosition(i) + " (title: " + activity.getSupportActionBar().getTitle() + ")");
                print(activity.findViewById(R.id.content));
            }
        } finally {
            forum.stop();
        }
    }

    /**
     * Depth-first walk that skips an invisible view together with its whole subtree. A TextView
     * with text prints that text. A WebView prints the last HTML given to loadDataWithBaseURL, or
     * else the last URL loaded. Any other ViewGroup recurses into its children in order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            WebView web = (WebView) view;
            // The shadow returns null until loadDataWithBaseURL has been called, so it is checked
            // before reading data.
            String html = shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
            System.out.println("  [web page] " + (html != null ? html : shadowOf(web).getLastLoadedUrl()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
