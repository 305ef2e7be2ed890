/*
 * Turns loaded GeoGames into a search over the comma-separated game IDs, which the activity's
 * gameTask then loads. For "a,b" the search holds the two IDs a and b. A null result loads
 * nothing.
 */
package de.mirorix.tools;

import com.drasator.common.ResultCallback;
import de.mirorix.bundles.ObjectListSource;
import de.mirorix.bundles.TourSearch;
import de.mirorix.objects.GeoGames;

class GeoGamesResultHandler implements ResultCallback<GeoGames>{


    final GeoGamingActivity activity;

    GeoGamesResultHandler(GeoGamingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResult(GeoGames games) {
        if (games != null){
            TourSearch tourSearch = new TourSearch();
            tourSearch.setSource(ObjectListSource.OBJECT_ID_LIST).setObjectIds(games.getGameIds().split(","));
            this.activity.gameTask.load(tourSearch);
        }
    }
}
