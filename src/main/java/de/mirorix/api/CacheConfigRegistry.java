package de.mirorix.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of api cache configurations, one per result type.
 */

public class CacheConfigRegistry {

    /**
     * One config per result class. Setting a config again replaces the previous one.
     */
    private Map<Class<?>, CacheConfig<?>> handlers = new HashMap<Class<?>, CacheConfig<?>>();

    public <T> CacheConfig<T> getConfig(Class<T> typ) {
        //noinspection unchecked
        return (CacheConfig<T>) handlers.get(typ);
    }

    public <T> void setConfig(Class<T> typ, CacheConfig<T> config) {
        handlers.put(typ, config);
    }

    /**
     * Allowed only if a config exists for the type and one of its prefixes matches the identifier.
     */
    public boolean isAllowed(final Class<?> type, final String what) {
        CacheConfig<?> config = handlers.get(type);

        // a type without a config is not allowed
        return config != null && config.matches(what);
    }

}
