/*
 * Background task that refetches one request through DataCache.fetchFromApi and overwrites the
 * named cache file with the result.
 */
package de.mirorix.api;

import de.mirorix.util.DebugLog;

class AsyncCacheUpdate implements Runnable {

    final DataCache dlg;
    final ApiRequest request;
    final Class type;
    final String file;

    AsyncCacheUpdate(final DataCache dlg, final ApiRequest request, final Class type, final String file) {
        this.dlg = dlg;
        this.request = request;
        this.type = type;
        this.file = file;
    }

    @Override
    public void run() {
        Object res = dlg.fetchFromApi(request, type);
        // A failed fetch leaves the old file and its modification time untouched, so the next load
        // finds it stale again and retries.
        if (res != null) {
            dlg.writeCache(file, res, type);
            DebugLog.info(getClass(), "updated data asynchronously: " + file);
        }
    }
}
