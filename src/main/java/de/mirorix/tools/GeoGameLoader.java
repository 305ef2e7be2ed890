/*
 * Background computation that fetches one GeoGame by ID through ApiCache, using the service as
 * context. GeoGamingService.loadGame pairs it with GeoGameResultHandler, and compute hands the
 * untyped job to loadGeoGame.
 */
package de.mirorix.tools;

import com.drasator.common.AsyncJob;
import com.drasator.common.Computation;
import de.mirorix.api.ApiCache;
import de.mirorix.objects.GeoGame;

class GeoGameLoader implements Computation {
    final GeoGamingService service;
    final String gameId;
    GeoGameLoader(GeoGamingService service, String gameId){
        this.service = service;
        this.gameId = gameId;
    }
    @Override
    public Object compute(AsyncJob asyncJob) {
        return loadGeoGame(asyncJob);
    }

    public GeoGame loadGeoGame(AsyncJob<Void, Void, GeoGame> asyncJob){
        return ApiCache.getInstance(this.service).getGeoGame(gameId);
    }
}
