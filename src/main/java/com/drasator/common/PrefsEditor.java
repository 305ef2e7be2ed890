/*
 * Collects changes to one SharedPreferences file. Each put or remove returns this so calls chain,
 * and nothing is stored until commit or apply ends the chain.
 */
package com.drasator.common;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Chainable wrapper around a {@link SharedPreferences.Editor}.
 */
public class PrefsEditor {
    final PrefsReader reader;
    private SharedPreferences.Editor editor;

    public PrefsEditor(PrefsReader reader, SharedPreferences prefs) {
        this.reader = reader;
        // One editor serves the whole chain, so all changes are written together.
        this.editor = prefs.edit();
    }

    public PrefsEditor remove(String key) {
        editor.remove(key);
        return this;
    }

    public PrefsEditor putFloat(String key, float value) {
        editor.putFloat(key, value);
        return this;
    }

    public PrefsEditor putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public PrefsEditor putLong(String key, long value) {
        editor.putLong(key, value);
        return this;
    }

    public PrefsEditor putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public PrefsEditor putStringSet(String key, Set<String> value) {
        editor.putStringSet(key, value);
        return this;
    }

    public PrefsEditor putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public void commit() {
        // commit writes synchronously and blocks the calling thread; its success flag is dropped
        // here.
        editor.commit();
    }

    public void apply() {
        // Writes to disk in the background; the in-memory preferences change at once.
        editor.apply();
    }
}
