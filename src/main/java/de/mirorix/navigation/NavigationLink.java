package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

/**
 * Each subclass claims URIs by prefix and builds the intent for them, or null.
 */
public abstract class NavigationLink {

    protected String uri;

    /**
     * @param uri url pattern which should be handled
     */
    protected NavigationLink(String uri) {
        this.uri = uri;
    }

    /**
     * @param context
     * @param menuLabel
     * @return an Intent to display the page uri links to, or null
     */
    public abstract Intent createIntent(final Context context,  final String menuLabel,  final String effectiveUri);

    /**
     * @return true if the given uri starts with the uri this link handles
     */
    public boolean matches(String m) {
        // Null never matches; otherwise this is a plain prefix test.
        return (m != null) && m.startsWith(uri);
    }
}
