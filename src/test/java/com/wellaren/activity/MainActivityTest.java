/*
 * Checks MainActivity's navigation drawer. It lists three modules, shows the first module's web
 * fragment on start, and swaps the content fragment when an entry is picked, passing the module's
 * id in its arguments. The home button opens the drawer.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.ListView;

import com.korastar.myapp.android.R;
import com.wellaren.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own freshly set-up
     * activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Idles first so pending fragment transactions commit before the container is read.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void startShowsTheNavigationAndTheFirstModule() {
        ListView navigation = activity.findViewById(R.id.navigation);
        assertEquals(3, navigation.getCount());
        assertEquals("Forum", navigation.getItemAtPosition(2));
        assertTrue(shown() instanceof WebFragment);
        // Web modules keep their id under ModuleId, while the forum fragment uses ARG_MODULE_ID.
        // Each test checks the key that matches the fragment type.
        assertEquals(1, shown().getArguments().getLong("ModuleId"));
    }

    @Test
    public void pickingAModuleShowsItsFragmentAndHomeOpensTheNavigation() {
        ListView navigation = activity.findViewById(R.id.navigation);
        // Entry 2 shows the forum module, id 3, and entry 1 shows web module 2.
        navigation.performItemClick(null, 2, 2);
        assertTrue(shown() instanceof ForumAccountFragment);
        assertEquals(3, shown().getArguments().getLong("ARG_MODULE_ID"));
        navigation.performItemClick(null, 1, 1);
        assertTrue(shown() instanceof WebFragment);
        assertEquals(2, shown().getArguments().getLong("ModuleId"));

        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        assertFalse(drawer.isDrawerVisible(navigation));
        MenuItem home = new RoboMenuItem(android.R.id.home);
        assertTrue(activity.onOptionsItemSelected(home));
        // The drawer opens with an animation. Idling a second of looper time and calling
        // computeScroll settle it before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(navigation));
    }
}
