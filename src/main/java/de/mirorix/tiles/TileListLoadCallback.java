/*
 * Handles the String produced by an asynchronous tile-list load. A non-null result removes this
 * name's entry from the cache and logs it, both while holding the cache's monitor; a null result
 * leaves the cache untouched.
 */
package de.mirorix.tiles;

import de.mirorix.util.DebugLog;

/**
 * TileList load callback
 */

class TileListLoadCallback implements com.drasator.common.ResultCallback<String> {

    final TileListCache cache;
    final String name;

    TileListLoadCallback(TileListCache cache, String name) {
        this.cache = cache;
        this.name = name;
    }

    @Override
    public void onResult(String result) {
        if(result != null) {
            synchronized(cache) {
                cache.remove(name);
                DebugLog.debug(this.getClass(), "successfully loaded tilelist " + name + " from web asynchronously");
            }
        }
    }

}
