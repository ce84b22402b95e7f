/*
 * Parses the whole raw resource once, in the constructor, filling config.theme and the module
 * list; later calls only read those results. Lookups by id scan the list, so the first module with
 * a matching id wins.
 */
package com.wellaren.data;

import android.content.Context;

import com.korastar.myapp.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Reads the app's data file (res/raw/app_data.json): the theme and the modules. */
public class DataManager {
    public final Config config = new Config();
    private final List<Module> modules = new ArrayList<Module>();

    public DataManager(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.app_data)) {
            JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject theme = data.getJSONObject("theme");
            config.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
            config.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
            JSONArray list = data.getJSONArray("modules");
            for (int i = 0; i < list.length(); i++) {
                modules.add(new Module(list.getJSONObject(i)));
            }
        } catch (java.io.IOException | JSONException ex) {
            // A missing key or malformed JSON is fatal: the exception escapes the constructor and
            // so ApplicationContext.onCreate.
            throw new IllegalStateException("The app's data file can't be read", ex);
        }
    }

    public List<Module> getModules() {
        // Returns the list itself, not a copy, in the data file's order; MainActivity indexes it
        // by drawer position.
        return modules;
    }

    /** The module with that id, or null. */
    public Module getModule(long id) {
        for (Module module : modules) {
            if (module.id == id) return module;
        }
        return null;
    }

    public Web getWeb(long id) {
        Module module = getModule(id);
        // Null both for an unknown id and for a module without a "web" object.
        return module == null ? null : module.web;
    }
}
