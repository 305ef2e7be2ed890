/*
 * Background computation that fetches the GeoGames list through ApiCache for the given context and
 * passes refresh straight to getGeoGames. compute only forwards the job to loadGeoGames, and its
 * return value becomes the job result.
 */
package de.mirorix.tools;

import android.content.Context;

import com.drasator.common.AsyncJob;
import com.drasator.common.Computation;
import de.mirorix.api.ApiCache;
import de.mirorix.objects.GeoGames;

class GeoGamesLoader implements Computation {
    final GeoGamingActivity activity;
    final Context context;
    final boolean refresh;
    GeoGamesLoader(GeoGamingActivity activity, Context context, boolean refresh){
        this.activity = activity;
        this.context = context;
        this.refresh = refresh;
    }
    @Override
    public Object compute(AsyncJob asyncJob) {
        return this.loadGeoGames(asyncJob);
    }

    public GeoGames loadGeoGames(AsyncJob<Void,Void,GeoGames> asyncJob){
        return ApiCache.getInstance(this.context).getGeoGames(refresh);
    }
}
