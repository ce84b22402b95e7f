/*
 * Loads the module list from DataManager into a drawer list and swaps the matching fragment into
 * R.id.content when an entry is picked. The modules field and the adapter's titles share
 * positions, so a click position indexes modules directly, and refreshNavigation reassigns both
 * together. Results of forum sign-in and sign-up come back here and are passed on to the shown
 * fragment.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.korastar.myapp.android.R;
import com.wellaren.account.ForumAccountFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

/** The start: a navigation list of the app's modules, and the chosen module's fragment. */
public class MainActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private DrawerLayout drawer;
    private ListView navigation;
    private List<Module> modules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.activity_main);
        // A colour string that parseColor can't read makes it throw here, before any module is
        // shown.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));
        drawer = findViewById(R.id.drawer);
        navigation = findViewById(R.id.navigation);
        navigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showModule(modules.get(position));
            }
        });
        refreshNavigation();
        // Only on first creation: after a restore the fragment manager brings back the shown
        // fragment, and replacing it would reset it. The data file must list at least one module.
        if (savedInstanceState == null) showModule(modules.get(0));
    }

    /** Rebuilds the navigation list from the app's modules. */
    public void refreshNavigation() {
        modules = appContext.dataManager.getModules();
        List<String> titles = new ArrayList<String>();
        for (Module module : modules) titles.add(module.title);
        navigation.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    /** Shows the module's fragment, with the argument that fragment reads. */
    public void showModule(Module module) {
        Fragment fragment;
        Bundle arguments = new Bundle();
        // Any kind other than "forum" gets a WebFragment; the two fragments read the module id
        // under different argument keys.
        if ("forum".equals(module.kind)) {
            fragment = new ForumAccountFragment();
            arguments.putLong("ARG_MODULE_ID", module.id);
        } else {
            fragment = new WebFragment();
            arguments.putLong("ModuleId", module.id);
        }
        fragment.setArguments(arguments);
        // replace drops the previous module's fragment and adds no back-stack entry, so Back does
        // not return to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        getSupportActionBar().setTitle(module.title);
        drawer.closeDrawers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button opens the drawer; other items fall through to the default handling.
            drawer.openDrawer(navigation);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ForumAccountFragment starts sign-in (3) and sign-up (7) through this activity; on 111
        // the shown fragment reloads its cards.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            refreshNavigation();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            // Forwarded under 111 so the fragment handles one code for both sign-in and sign-up;
            // refreshNavigation runs first so the list is current.
            if (fragment != null) fragment.onActivityResult(111, resultCode, data);
        }
    }
}
