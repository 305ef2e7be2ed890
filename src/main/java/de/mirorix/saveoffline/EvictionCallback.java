/*
 * Callback with a hook taking a tile hash to evict and a boolean-returning route hook.
 */
package de.mirorix.saveoffline;

public interface EvictionCallback {

    public void onEvict(long tileHash);

    public boolean clearRoute();
}
