/*
 * Holds per-type cache settings: a handler class, a cacheable flag and identifier prefixes that
 * decide which identifiers the config covers. It starts with the "*" wildcard, which makes matches
 * accept every identifier.
 */
package de.mirorix.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Api cache configuration for one result type: its handler, whether it is
 * cacheable, and the identifier prefixes it applies to ("*" matches all).
 */

public class CacheConfig<T> {

    private Class<? extends Transformer<? super T>> handler;
    private List<String> prefixes = new ArrayList<String>();
    private boolean cacheable;

    public CacheConfig(Class<? extends Transformer<? super T>> handler, boolean cacheable) {
        this.handler = handler;
        this.cacheable = cacheable;
        this.prefixes.add("*");
    }

    /**
     * A non-null array replaces the wildcard with the given prefixes, so addPrefixes() with no
     * arguments leaves no prefixes at all and matches then rejects everything. An explicit null
     * restores the wildcard.
     */
    public CacheConfig<T> addPrefixes(final String... prefixes) {
        if (prefixes != null) {
            this.prefixes.remove("*");
            Collections.addAll(this.prefixes, prefixes);
        } else if (!this.prefixes.contains("*")) {
            this.prefixes.add("*");
        }

        return this;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    /**
     * With only the prefix "details-", "details-42" matches and "tree" does not.
     */
    public boolean matches(final String what) {
        if (!prefixes.contains("*")) {
            Iterator<String> iterator = prefixes.iterator();
            while (iterator.hasNext()) {
                if (what.startsWith(iterator.next()))
                    return true;
            }
            return false;
        }

        return true;
    }

    public Class<? extends Transformer<? super T>> getHandler() {
        return this.handler;
    }

}
