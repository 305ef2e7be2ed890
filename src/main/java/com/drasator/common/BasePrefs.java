/*
 * Wraps one named, private SharedPreferences file behind typed getters and setters for subclasses.
 * Each call builds a fresh PrefsReader over the file, so string-set reads go through its
 * migration. Each setter opens its own editor and commits synchronously. Doubles are stored as the
 * raw bits of a long, so getDouble and putDouble must be used as a pair.
 */
package com.drasator.common;

import android.content.Context;

import java.util.Locale;
import java.util.Set;

/**
 * Base class for shared preferences. Contains convenience getter and setter for basic types.
 */
public abstract class BasePrefs {

    private Context context;
    private String prefsName;

    protected BasePrefs(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    protected static String format(String template, Object... args) {
        // The fixed German locale formats decimals with a comma whatever the device locale, e.g.
        // format("%.1f", 1.5) gives "1,5".
        return String.format(Locale.GERMAN, template, args);
    }

    protected float getFloat(String key, float defaultValue) {
        return getPrefs().getFloat(key, defaultValue);
    }

    protected int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    protected long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    protected PrefsReader getPrefs() {
        return new PrefsReader(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE));
    }

    protected String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    protected Set<String> getStringSet(String key, Set<String> defaultValue) {
        return getPrefs().getStringSet(key, defaultValue);
    }

    protected void putDouble(String key, double value) {
        putLong(key, Double.doubleToLongBits(value));
    }

    protected boolean contains(String key) {
        return getPrefs().contains(key);
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    protected double getDouble(String key, double defaultValue) {
        // The default is converted to its long bits too, so a missing key gives back exactly the
        // given default.
        return Double.longBitsToDouble(getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    protected void remove(String key) {
        if (getPrefs().contains(key)) {
            // commit writes synchronously on the calling thread; the contains check skips the
            // write when the key is absent.
            getPrefs().edit().remove(key).commit();
        }
    }

    protected void putFloat(String key, float value) {
        getPrefs().edit().putFloat(key, value).commit();
    }

    protected void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    protected void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    protected void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    protected void putStringSet(String key, Set<String> values) {
        getPrefs().edit().putStringSet(key, values).commit();
    }

    protected void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

}
