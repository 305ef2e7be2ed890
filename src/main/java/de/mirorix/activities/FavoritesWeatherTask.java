/*
 * Loads weather for the stored weather favorites and keeps the list and map fragments in step; in
 * remove mode it deletes the given favorites instead. In load mode, loadWeather resolves each
 * favorite that lacks a valid object id to the nearest tour or POI. It then fetches that
 * favorite's weather and saves the list after each update. Progress code 1 carries the whole array
 * and replaces the list and map items; code 2 carries one updated favorite. The activity's
 * favorites list mirrors the map markers, so code 1 can remove the old ones first.
 */
package de.mirorix.activities;

import android.content.Context;
import android.location.Location;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.api.TourDataManager;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.WeatherFavoritesFragment;
import de.mirorix.location.AddressUtils;
import de.mirorix.location.LocationTracker;
import de.mirorix.markers.MarkerManager;
import de.mirorix.objects.NearByResult;
import de.mirorix.objects.TreeType;
import de.mirorix.objects.Weather;
import de.mirorix.objects.WeatherFavorite;
import de.mirorix.util.DebugLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class FavoritesWeatherTask extends com.drasator.common.AsyncJob {
    private ApiCache apiClient;
    final WeatherFavoritesActivity activity;
    private TourDataManager favoriteStore;
    private boolean forceRefresh;
    private boolean removeMode;

    private NearByResult.NearByItem findNearestItem(Location loc) throws IOException {
        // Asks for a single tour within 100000; a null reply counts as a failed request, an empty
        // list as no match.
        List<NearByResult.NearByItem> nearby = this.apiClient.getNearbyItems(loc, 1, 100000, TreeType.TOUR);
        if (nearby == null) {
            throw new IOException("nearBy-Request (tour) failed");
        }
        NearByResult.NearByItem first = null;
        if (!nearby.isEmpty()) {
            first = (NearByResult.NearByItem) nearby.get(0);
        }
        // no tour within 10 km: use the nearest POI if it is closer
        if (!isCancelled() && (first == null || first.getDistance() > 10000.0d)) {
            // A failed POI request is fatal only when no tour was found. E.g. a tour at 12000 and
            // a POI at 3000 pick the POI, and a POI at 15000 keeps the tour. Once cancelled, the
            // POI lookup is skipped.
            nearby = this.apiClient.getNearbyItems(loc, 1, 100000, TreeType.POI);
            if (nearby == null) {
                if (first == null) {
                    throw new IOException("nearBy-Request (poi) failed");
                }
            } else if (!nearby.isEmpty() && (first == null || first.getDistance() > ((NearByResult.NearByItem) nearby.get(0)).getDistance())) {
                first = (NearByResult.NearByItem) nearby.get(0);
            }
        }
        return first;
    }

    public FavoritesWeatherTask(WeatherFavoritesActivity activity, Context context) {
        this(activity, context, false);
    }

    /**
     * With removeMode true, loadWeather deletes the passed favorites instead of loading weather;
     * forceRefresh always starts false.
     */
    public FavoritesWeatherTask(WeatherFavoritesActivity activity, Context context, boolean removeMode) {
        this.activity = activity;
        this.removeMode = removeMode;
        this.favoriteStore = TourDataManager.getInstance(context);
        this.apiClient = ApiCache.getInstance(context);
        this.forceRefresh = false;
    }

    /**
     * Returns this so the call can be chained before execution; when set, every favorite is
     * reloaded and the flag is passed on to getWeather.
     */
    public FavoritesWeatherTask setForceRefresh(boolean refresh) {
        this.forceRefresh = refresh;
        return this;
    }

    /**
     * Returns a string resource id when favorites had to be dropped, otherwise null;
     * onLoadFinished shows a non-null id as an error.
     */
    protected Integer loadWeather(WeatherFavorite... newItems) {
        int i = 0;
        List<WeatherFavorite> favorites;
        if (!this.removeMode) {
            favorites = this.favoriteStore.getWeatherFavorites();
            if (!(newItems == null || newItems.length <= 0)) {
                // New favorites are appended before the first progress update, so they appear in
                // the list at once.
                favorites.addAll(Arrays.asList(newItems));
            }
            // progress code 1: complete list, code 2: single updated favorite
            publishProgress(new Object[]{Integer.valueOf(1), (WeatherFavorite[]) favorites.toArray(new WeatherFavorite[favorites.size()])});
            // Favorites for which neither a tour nor a POI was found; they are taken out of the
            // list after the loop.
            Set<WeatherFavorite> unresolvedItems = new HashSet();
            for (WeatherFavorite favorite : favorites) {
                if (isCancelled()) {
                    break;
                } else if (this.forceRefresh || !favorite.hasValidWeather()) {
                    DebugLog.debug(getClass(), "WeatherFavorite " + favorite.getTitle() + " has no valid weather");
                    // Local favorites take their position from LocationTracker, so they are
                    // skipped while it has none.
                    if (!favorite.isLocal() || LocationTracker.getInstance().hasLocation()) {
                        if (!favorite.hasValidObjectId()) {
                            DebugLog.debug(getClass(), "WeatherFavorite " + favorite.getTitle() + " has no valid location/objectId");
                            // Local favorites use the tracker's current position and the others
                            // their stored one.
                            Location location = favorite.isLocal() ? LocationTracker.getInstance().getLocation() : favorite.getLocation();
                            NearByResult.NearByItem nearest;
                            try {
                                nearest = findNearestItem(location);
                            } catch (IOException e) {
                                // After a failed nearby request the favorite is skipped for this
                                // run but kept, unlike the no-result case below.
                                e.printStackTrace();
                                continue;
                            }
                            // A favorite is dropped only when nothing was found and it neither has
                            // an object id nor is local; one with an existing but invalid id keeps
                            // it.
                            if (nearest != null || favorite.hasObjectId() || favorite.isLocal()) {
                                if (nearest != null) {
                                    DebugLog.debug(getClass(), "Using nearBy result " + nearest.getId() + " with distance " + nearest.getDistance() + " for " + favorite.getTitle());
                                    favorite.setObjectId(nearest.getId());
                                    // The location used for the lookup is stored together with the
                                    // new id.
                                    favorite.setLocation(location);
                                }
                            } else {
                                DebugLog.debug(getClass(), "No nearBy result for WeatherFavorite " + favorite.getTitle());
                                unresolvedItems.add(favorite);
                                continue;
                            }
                        } else if (favorite.isLocal()) {
                            favorite.setLocation(LocationTracker.getInstance().getLocation());
                        }
                        // Cancelling here returns without publishing this favorite or removing
                        // unresolved ones.
                        if (isCancelled()) {
                            return null;
                        }
                        if (favorite.hasValidObjectId()) {
                            DebugLog.debug(getClass(), "WeatherFavorite " + favorite.getTitle() + " has valid location now, loading weather data ...");
                            // Only local favorites hand their location to locationToAddress; the
                            // others pass null and are identified by object id.
                            Location location = favorite.isLocal() ? favorite.getLocation() : null;
                            Weather weather = this.apiClient.getWeather(favorite.getObjectId(), AddressUtils.locationToAddress(location), this.forceRefresh);
                            if (weather != null) {
                                favorite.setWeather(weather);
                            } else {
                                DebugLog.error(getClass(), "Failed to load weatherData for " + favorite.getTitle() + ", nearBy-objectId is " + favorite.getObjectId());
                            }
                        }
                        // Publishing and saving after each favorite means finished updates are
                        // stored even if a later favorite fails or the task is cancelled.
                        publishProgress(new Object[]{Integer.valueOf(2), favorite});
                        this.favoriteStore.saveWeatherFavorites(favorites);
                    } else {
                        DebugLog.error(getClass(), "Cant update local weather: lastKnownLocation is null");
                    }
                } else {
                    DebugLog.debug(getClass(), "WeatherFavorite " + favorite.getTitle() + " has valid weather");
                }
            }
            // removeAll is true only when something was removed; the shorter list is then saved
            // and republished as code 1, and the error message id is returned.
            if (favorites.removeAll(unresolvedItems)) {
                this.favoriteStore.saveWeatherFavorites(favorites);
                publishProgress(new Object[]{Integer.valueOf(1), (WeatherFavorite[]) favorites.toArray(new WeatherFavorite[favorites.size()])});
                return Integer.valueOf(R.string.Fuer_die_Adresse_konnten_keine_Wetterdaten_gefunden_werden);
            }
        } else if (!(newItems == null || newItems.length == 0)) {
            // Remove mode does nothing for a null or empty newItems.
            favorites = this.favoriteStore.getWeatherFavorites();
            DebugLog.debug(getClass(), "Removing : " + newItems.length + " weatherfavorites from " + favorites.size());
            int length = newItems.length;
            while (i < length) {
                // List.remove(Object) drops the first element equal to the given favorite.
                favorites.remove(newItems[i]);
                i++;
            }
            DebugLog.debug(getClass(), "New weatherfavorites size is " + favorites.size());
            publishProgress(new Object[]{Integer.valueOf(1), (WeatherFavorite[]) favorites.toArray(new WeatherFavorite[favorites.size()])});
            this.favoriteStore.saveWeatherFavorites(favorites);
        }
        return null;
    }

    /**
     * A null stringRes means success; otherwise it is a string resource shown in an error dialog.
     */
    protected void onLoadFinished(Integer stringRes) {
        this.activity.setLoading(false);
        WeatherFavoritesFragment fragment = (WeatherFavoritesFragment) this.activity.findFragmentByTag("list");
        if (fragment != null) {
            fragment.setRefreshEnabled(true);
        }
        if (stringRes != null) {
            this.activity.showErrorMessage(stringRes.intValue());
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return loadWeather((WeatherFavorite[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onLoadFinished((Integer) obj);
    }

    @Override
    protected void onPreExecute() {
        this.activity.setLoading(true);
        WeatherFavoritesFragment fragment = (WeatherFavoritesFragment) this.activity.findFragmentByTag("list");
        if (fragment != null) {
            fragment.setRefreshEnabled(false);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        boolean zoom = false;
        // Progress values are [code, payload]; shorter arrays are ignored.
        if (values != null && values.length >= 2) {
            WeatherFavoritesFragment fragment;
            switch (((Integer) values[0]).intValue()) {
                case 1:
                    List<WeatherFavorite> items = Arrays.asList((WeatherFavorite[]) values[1]);
                    fragment = (WeatherFavoritesFragment) this.activity.findFragmentByTag("list");
                    if (fragment != null) {
                        fragment.addItems(items);
                    }
                    this.activity.supportInvalidateOptionsMenu();
                    BaseMapFragment mapFragment = (BaseMapFragment) this.activity.findFragmentByTag("map");
                    if (mapFragment != null) {
                        // Zoom happens only when the map already showed favorites and the count
                        // changed, e.g. 3 shown and 4 published after an add; a first fill or an
                        // unchanged count does not zoom.
                        if (!(this.activity.favorites.isEmpty() || this.activity.favorites.size() == items.size())) {
                            zoom = true;
                        }
                        MarkerManager markerManager = mapFragment.getMarkerManager();
                        // Old markers are removed using the previous list before the new ones are
                        // added, which is why activity.favorites is replaced only after this
                        // block.
                        if (!this.activity.favorites.isEmpty()) {
                            markerManager.removeItems(this.activity.favorites);
                        }
                        markerManager.addItems(items);
                        // Clustering and zooming need a resumed map fragment; otherwise the
                        // markers are only added.
                        if (mapFragment.isResumed()) {
                            markerManager.startClustering(true);
                            if (zoom) {
                                markerManager.zoomToItems();
                            }
                        }
                    }
                    this.activity.favorites.clear();
                    this.activity.favorites.addAll(items);
                    return;
                case 2:
                    fragment = (WeatherFavoritesFragment) this.activity.findFragmentByTag("list");
                    if (fragment != null && fragment.isResumed()) {
                        fragment.refresh();
                    }
                    this.activity.supportInvalidateOptionsMenu();
                    BaseMapFragment mapFragment2 = (BaseMapFragment) this.activity.findFragmentByTag("map");
                    if (mapFragment2 != null) {
                        WeatherFavorite favorite = (WeatherFavorite) values[1];
                        MarkerManager markerManager = mapFragment2.getMarkerManager();
                        // Adds the marker only if it is absent, so a favorite already on the map
                        // is not added twice.
                        if (!markerManager.containsItem(favorite)) {
                            markerManager.addItem(favorite);
                        }
                        if (mapFragment2.isResumed()) {
                            markerManager.startClustering(true);
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
