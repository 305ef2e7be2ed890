/*
 * Provides static lookups on the application's Resources. Each lookup catches NotFoundException,
 * prints it and returns a fallback instead of throwing. Subclasses use these lookups to read
 * configuration values.
 */
package de.mirorix.application;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHelper {
    ///////// Helper ///////////////////////////////////////////////////////////////////////////////

    protected static int getInteger(int resourceId, int defaultValue) {
        int result = defaultValue;
        try {
            // A missing resource leaves defaultValue as the result.
            result = getResources().getInteger(resourceId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected static Resources getResources() {
        return MyApplication.getAppResources();
    }

    protected static Context getContext() {
        return MyApplication.getAppContext();
    }

    protected static boolean getBoolean(int resourceId) {
        // A missing boolean resource yields false, so a flag absent from resources reads as
        // disabled.
        boolean result = false;
        try {
            result = getResources().getBoolean(resourceId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected static String getString(int resourceId) {
        // A missing string yields null, and callers that parse the result have to handle that.
        String result = null;
        try {
            result = getResources().getString(resourceId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
