package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test of the suite: runs the app as Android would, under Robolectric, with the
 * forum stand-in on the port of the app's data file, and prints what each module's screen shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApplicationContext app = (ApplicationContext) activity.getApplication();
        ForumServer forum = new ForumServer("stubs/forumstub/forum.json");
        for (Module module : app.dataManager.getModules()) {
            if (module.forumUrl != null) forum.start(Uri.parse(module.forumUrl).getPort());
        }
        try {
            ListView navigation = activity.findViewById(com.korastar.myapp.android.R.id.navigation);
            for (int i = 0; i < navigation.getCount(); i++) {
                if (i > 0) activity.showModule(app.dataManager.getModules().get(i));
                for (int wait = 0; wait < 50; wait++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("== Navigation: " + app.dataManager.getModules().size() + " entries; shown: " + navigation.getItemAtPosition(i));
                print(activity.findViewById(com.korastar.myapp.android.R.id.content));
            }
        } finally {
            forum.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            WebView web = (WebView) view;
            String html = shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
            System.out.println("  [web page] " + (html != null ? html : shadowOf(web).getLastLoadedUrl()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
