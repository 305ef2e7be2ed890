/*
 * Reads typed values from one SharedPreferences file and returns string sets as fresh HashSet
 * copies. A set kept in the older comma-joined form under key_support is split the first time it
 * is read. It is then stored as a real set under key, and the old entry is removed.
 */
package com.drasator.common;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads shared preferences. A string set stored as a comma separated string under {@code <key>_support} is
 * migrated to a real string set under {@code <key>} when it is read.
 */
public class PrefsReader {
    private SharedPreferences prefs;

    public PrefsReader(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private Set<String> readSupportSet(String key, Set<String> defValue) {
        String support = getString(key + "_support", null);
        if (support != null) {
            Set<String> result = new HashSet<String>();
            // "a,b,a" gives {a, b}; split drops trailing empty parts, so "a,," gives {a}.
            Collections.addAll(result, support.split(","));
            return result;
        }
        return defValue;
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public PrefsEditor edit() {
        return new PrefsEditor(this, prefs);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> result;
        if (prefs.contains(key)) {
            result = prefs.getStringSet(key, defaultValue);
        } else if (prefs.contains(key + "_support")) {
            result = readSupportSet(key, defaultValue);
            // Putting null for a string removes that key, so one commit both writes the set and
            // deletes the old entry.
            edit().putString(key + "_support", null).putStringSet(key, result).commit();
        } else {
            result = defaultValue;
        }
        // The copy keeps callers from changing the set the preferences returned; a null result
        // falls back to the default.
        return result != null ? new HashSet<String>(result) : defaultValue;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
