/*
 * Thin wrapper around one SharedPreferences file, either the app-wide default file or a named
 * private file picked in the constructor. Typed get and set overloads read and write single keys.
 * Each write commits synchronously and returns whether the commit succeeded.
 */
package com.talletia.backup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    
    private SharedPreferences mSharedPre;

    public PreferenceHelper(Context c) {

        mSharedPre = PreferenceManager.getDefaultSharedPreferences(c);
    }

    public PreferenceHelper(Context c, String prefName) {

        mSharedPre = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Returns def only when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public String get(String key, String def) {

        return mSharedPre.getString(key, def);
    }

    public boolean set(String key, String value) {

        // commit blocks until the value is written to disk and reports success, so callers can
        // check the boolean.
        return mSharedPre.edit().putString(key, value).commit();
    }

    public int get(String key, int def) {

        return mSharedPre.getInt(key, def);
    }

    public boolean set(String key, int value) {

        return mSharedPre.edit().putInt(key, value).commit();
    }

    public boolean get(String key, boolean def) {

        return mSharedPre.getBoolean(key, def);
    }
    
    public boolean set(String key, boolean value) {

        return mSharedPre.edit().putBoolean(key, value).commit();
    }

    public boolean remove(String key) {

        return mSharedPre.edit().remove(key).commit();
    }

    public boolean clear() {

        // Removes every key in the wrapped file, not only the keys this helper wrote.
        return mSharedPre.edit().clear().commit();
    }
    
    public boolean contains(String key) {
        return mSharedPre.contains(key);
    }

}
