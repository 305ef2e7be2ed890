/*
 * Wraps android.util.Log behind a single switch read from the write_log boolean resource. Every
 * method does nothing until initFromResources sets that switch to true. Tags are "Debug-" plus the
 * class's simple name, e.g. "Debug-NetworkUtils".
 */
package de.mirorix.util;

import android.content.Context;
import android.util.Log;

import de.mirorix.alpregio.Emsland.R;

public class DebugLog {
	
	/**
	 * Starts false, so messages logged before initFromResources are dropped.
	 */
	private static boolean enabled = false;
	
	public static void initFromResources(Context context) {
		enabled = context.getResources().getBoolean(R.bool.write_log);
	}
	
	
	public static void verbose(Class<?> aClass, String message) {
		if (enabled) {
			Log.v("Debug-" + aClass.getSimpleName(), message);
		}
	}
	
	public static void error(Class<?> aClass, String message) {
		if (enabled) {
			Log.e("Debug-" + aClass.getSimpleName(), message);
		}
	}
	
	
	public static void debug(Class<?> aClass, String message) {
        if (enabled) {
            Log.d("Debug-" + aClass.getSimpleName(), message);
        }
    }

	public static void info(Class<?> c, String msg) {
		if (enabled) {
			Log.i("Debug-" + c.getSimpleName(), msg);
		}
	}

}
