package com.lordatra.reachall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordatra.reachall.ReachAllApplication;

/**
 * The app's own settings (student_ra, userLoggedIn, isVPNinfoShown, the cached counts…), kept in
 * one SharedPreferences file.
 */
public class PreferenceManager {
    private static final String PREFS_NAME = "reachall_prefs";
    private static PreferenceManager instance;
    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager(ReachAllApplication.getContext());
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
