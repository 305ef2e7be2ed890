package de.mirorix.application;

/**
 * Instance-side readers over ResourceHelper for config objects; a missing resource gives null or
 * false as in ResourceHelper.
 */
public class BaseConfig extends ResourceHelper {

    protected String getStringResource(int resourceId) {
        return getString(resourceId);
    }

    protected boolean getBooleanResource(int resourceId) {
        return getBoolean(resourceId);
    }
}
