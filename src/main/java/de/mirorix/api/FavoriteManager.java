/*
 * Manages favorites by combining two stores. TourDataManager keeps which tour or POI ids belong to
 * each basket id, and BasketStore keeps the basket rows and their sync state. Adds and removes go
 * to TourDataManager first. They are forwarded to BasketStore only when that step succeeded, the
 * basket allows sync, and some items have no local id. The OWNTOURS basket is presented as the
 * merge of MYROUTES, MYTRACKS and MYTOURS. Planned POIs are stored through DetailedOoiStore and
 * looked up through TourProvider records.
 */
package de.mirorix.api;

import android.content.Context;
import android.net.Uri;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Images.Image;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.sync.TourItem;
import de.mirorix.sync.TourProvider;
import de.mirorix.util.DebugLog;
import de.mirorix.util.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavoriteManager {

    /**
     * Supplies the set of offline entry ids that getToursOfBasket passes as the restriction when
     * loading a basket's tours.
     */
    private ApiCache store;
    private TourDataManager tourCache;
    private BasketStore basketStore;
    /**
     * Holds the TourProvider records used for planned POIs. The constructor registers its tour
     * observer once.
     */
    private TourProvider syncManager;

    protected FavoriteManager(final Context context) {
        store = ApiCache.getInstance(context);
        tourCache = TourDataManager.getInstance(context);
        // Each manager creates its own BasketStore, which registers another content observer.
        basketStore = new BasketStore(context);
        syncManager = new TourProvider(context);
        syncManager.registerTourObserver();
    }

    /**
     * Null baskets are skipped. For OWNTOURS, the basket's own tours are merged with the MYTRACKS,
     * MYROUTES and MYTOURS sets. The HashSet drops duplicates according to TourOrPoi equality.
     */
    private synchronized Map<BasketEntry, Set<TourOrPoi>> loadBasketTours(final Collection<BasketEntry> baskets,
            final Set<String> geoRestriction) {
        final Map<BasketEntry, Set<TourOrPoi>> favorites = new HashMap<BasketEntry, Set<TourOrPoi>>();
        for (final BasketEntry basket : baskets) {
            if (basket != null) {
                final Set<TourOrPoi> tours = new HashSet<TourOrPoi>();
                tours.addAll(loadTourSet(basket.getBasketId(), geoRestriction));
                if (basket.isBasketType(BasketType.OWNTOURS)) {
                    tours.addAll(loadTourSet(BasketType.MYTRACKS.getId(), geoRestriction));
                    tours.addAll(loadTourSet(BasketType.MYROUTES.getId(), geoRestriction));
                    tours.addAll(loadTourSet(BasketType.MYTOURS.getId(), geoRestriction));
                }
                DebugLog.debug(getClass(), "Loaded " + tours.size() + " for favorites " + basket.getDisplayName());
                favorites.put(basket, tours);
            }
        }
        return favorites;
    }

    private synchronized Set<? extends TourOrPoi> loadTourSet(final String favoriteId,
            final Set<String> geoRestriction) {
        final Set<TourOrPoi> tours = tourCache.getFavoriteTourOrPois(favoriteId, geoRestriction);

        // Example: if MYTOURS holds A and B and MYROUTES holds B, the set returned for MYTOURS is
        // {A}. Blank ids in the route or track sets never match.
        if (favoriteId.equals(BasketType.MYTOURS.getId())) {
            // drop tours from the my tours basket that are also in the own routes or tracks basket
            final Set<String> internalRouteIds = tourCache.getFavoriteIds(BasketType.MYROUTES.getId());
            internalRouteIds.addAll(tourCache.getFavoriteIds(BasketType.MYTRACKS.getId()));
            final List<TourOrPoi> internalTours = new ArrayList<TourOrPoi>();
            for (final TourOrPoi tour : tours) {
                for (final String id : internalRouteIds) {
                    if (TextHelper.isNotBlank(id) && id.equals(tour.getId())) {
                        internalTours.add(tour);
                        break;
                    }
                }
            }
            // Matches are collected first and removed afterwards, so the set is not changed while
            // it is being iterated.
            tours.removeAll(internalTours);
            DebugLog.debug(getClass(), "removed " + internalTours.size() + " local tours from mytours");
        }
        return tours;
    }

    /**
     * Returns the default memo baskets followed by all custom baskets. isInAnyFavorite searches
     * these.
     */
    private List<BasketEntry> getDefaultBaskets() {
        final List<BasketEntry> basketEntries = basketStore.getBasketsByType(BasketType.defaultMemoBaskets());
        basketEntries.addAll(basketStore.getCustomBaskets());
        return basketEntries;
    }

    public BasketEntry getBasket(final String id) {
        return basketStore.createBasket(id);
    }

    /**
     * @return basket that are visible to the user.
     */
    public List<BasketEntry> getVisibleFavoriteBaskets() {
        final List<BasketEntry> baskets = new ArrayList<BasketEntry>();
        // Baskets keep the provider's alphabetic order. Each one is added only if its visibility
        // rule below passes.
        for (final BasketEntry entry : basketStore.getBasketsByType(BasketType.visibleFavoriteBaskets())) {

            // recent is visible only when tracking is enabled
            if (entry.isBasketType(BasketType.RECENT)) {
                if (AppConfig2.isTracingEnabled()) {
                    baskets.add(entry);
                }
            }
            // my tours is visible only when upload is allowed
            else if (entry.isBasketType(BasketType.OWNTOURS)) {
                if (AppConfig2.canCreateTours()) {
                    baskets.add(entry);
                }
            }
            // comments and conditions are only available when logged in
            else if (entry.isBasketType(BasketType.MYCOMMENTS) || entry.isBasketType(BasketType.MYCONDITIONS)) {
                // Both a community feature and a non-blank user id are required.
                if (AppConfig2.hasCommunity() && TextHelper.isNotBlank(Services.getCommunityPreferences().getUserId())) {
                    baskets.add(entry);
                }
            }
            else {
                baskets.add(entry);
            }
        }
        return baskets;
    }

    /**
     * Unlike loadBasketTours, the OWNTOURS entry replaces the basket's own ids with the merge of
     * the MYROUTES, MYTRACKS and MYTOURS ids.
     */
    public synchronized Map<BasketEntry, Set<String>> loadBasketIds(final Collection<BasketEntry> baskets) {
        final Map<BasketEntry, Set<String>> favorites = new HashMap<BasketEntry, Set<String>>();
        for (final BasketEntry basket : baskets) {
            if (basket != null) {
                Set<String> ids = tourCache.getFavoriteIds(basket.getBasketId());
                if (basket.isBasketType(BasketType.OWNTOURS)) {
                    ids = new HashSet<String>();
                    ids.addAll(tourCache.getFavoriteIds(BasketType.MYROUTES.getId()));
                    ids.addAll(tourCache.getFavoriteIds(BasketType.MYTRACKS.getId()));
                    ids.addAll(tourCache.getFavoriteIds(BasketType.MYTOURS.getId()));
                }
                DebugLog.debug(getClass(), "Loaded " + ids.size() + " for favorites " + basket.getDisplayName());
                favorites.put(basket, ids);
            }
        }
        return favorites;
    }

    /**
     * Does nothing unless TourProvider already has a record for this id. In that case the POI is
     * retyped as PLANNED and saved.
     */
    public void savePlannedPoi(final DetailedTourOrPoi poi) {
        final TourItem item = syncManager.findById(poi.getId());
        if (item != null) {
            poi.setType(OoiType.PLANNED);
            DetailedOoiStore.saveDetailed(poi);
        }
    }

    /**
     * adds an existing poi to a basket and persists it to local storage
     * 
     * @param poi poi objekt
     * @param basket favorite the poi is added to
     */
    public void addPoiToBasket(final DetailedTourOrPoi poi, final BasketType basket) {
        // The result of addToBasket is ignored, so the POI is retyped, saved and queried even if
        // the membership change failed.
        addToBasket(poi, basket);
        poi.setType(OoiType.PLANNED);
        DetailedOoiStore.saveDetailed(poi);
        syncManager.queryByState(poi.getId());
    }

    /**
     * check if a given tour is in any favorite
     * 
     * @param tour tour
     * @return true for tour in any basket, false otherwise
     */
    public synchronized boolean isInAnyFavorite(final TourOrPoi tour) {
        // A tour with a null id returns false. Otherwise the ids of every default basket are
        // reloaded on each call.
        if (tour.getId() != null) {
            final Map<BasketEntry, Set<String>> baskets = loadBasketIds(getDefaultBaskets());
            for (final Set<String> ids : baskets.values()) {
                if (ids.contains(tour.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * add a tour or poi to the given basket. the tour will be persited to the internal store.
     * 
     * @param tour tour or poi to add
     * @param basket basket type
     */
    public boolean addToBasket(final TourOrPoi tour, final BasketType basket) {
        return addToBasket(tour, basket.getId());
    }

    public synchronized boolean isInBasket(final TourOrPoi tour, final String basketId) {
        // A null id returns false without reading the basket.
        return tour.getId() != null && tourCache.getFavoriteIds(basketId).contains(tour.getId());
    }

    public boolean renameBasket(final String basketId, final String name) {
        return basketStore.renameBasket(basketId, name);
    }

    /**
     * add tours to the given basket and persists them to the internal store.
     * 
     * @param tour tour or poi to add
     * @param basket basket id
     */
    public synchronized boolean addToBasket(final List<TourOrPoi> tour, final String basket) {
        boolean result;

        // The result depends only on the TourDataManager change. Whether BasketStore accepted the
        // forwarded ids does not affect it.
        result = tourCache.addFavorites(tour, basket);

        if (result && BasketType.allowSync(basket)) {
            final Set<String> ids = new HashSet<String>();
            // collect the ids of all entries without a local id
            for (final TourOrPoi ooi : tour) {
                // Only ids of items without a local id are forwarded. Example: [A with a local id,
                // B] in a basket that allows sync sends only {B's id}.
                if (!ooi.hasLocalId()) {
                    ids.add(ooi.getId());
                }
            }
            // An empty id set skips the provider call, so no URI with an empty id list is built.
            if (ids.size() > 0) {
                basketStore.addToBasket(basket, ids);
            }
        }
        return result;
    }

    public boolean addToBaskets(final List<TourOrPoi> tours, final List<BasketEntry> baskets) {
        boolean result = false;
        for (final BasketEntry entry : baskets) {
            result = removeFromBasket(tours, entry.getBasketId()) | result;
        }
        return result;
    }

    public int[] countPerBasket(final BasketType... baskets) {
        // A null or empty argument returns null rather than an empty array.
        if (baskets == null || baskets.length <= 0) {
            return null;
        }
        final int[] counts = new int[baskets.length];
        Arrays.fill(counts, 0);

        // collect all targeted baskets
        final Set<BasketEntry> targetBasktes = new HashSet<BasketEntry>();
        for (final BasketType basket : baskets) {
            targetBasktes.add(new BasketEntry(basket.getId()));
        }
        // get ids of these baskets and put them in a map
        final Map<BasketEntry, Set<String>> basketIds = loadBasketIds(targetBasktes);
        // iterate over the map entries
        for (final Map.Entry<BasketEntry, Set<String>> entry : basketIds.entrySet()) {
            // iterate over the input baskets to find the position where to save the count
            for (int i = 0; i < baskets.length; i++) {
                // Because of break, a type listed twice only fills its first position, and its
                // later positions stay 0.
                if (entry.getKey().isBasketType(baskets[i])) {
                    // store number of tour ids in set
                    counts[i] = entry.getValue().size();
                    break;
                }
            }
        }
        return counts;
    }

    public List<BasketEntry> getAllBaskets() {
        return basketStore.getAllBaskets();
    }

    public void removeOfflinePoi(final TourOrPoi poi) {
        // Does nothing when TourProvider has no record for the id. Otherwise the image files, then
        // the stored detail, are deleted before the record is marked deleted.
        final TourItem tour = syncManager.findById(poi.getId());
        if (tour != null) {
            // delete the local images
            final DetailedTourOrPoi detailed = DetailedOoiStore.loadDetailedCurrent(poi.getId());
            for (final Image image : detailed.getLocalImages()) {
                // Each local image id is parsed as the URI of the file to delete.
                BitmapEncoder.deleteImage(Uri.parse(image.getId()));
            }
            DetailedOoiStore.deleteDetailed(poi.getId());
            syncManager.markDeleted(tour);
        }
    }

    public boolean removeFromBasket(final TourOrPoi tour, final BasketType basket) {
        return removeFromBasket(tour, basket.getId());
    }

    public boolean addToBasket(final TourOrPoi tour, final String basketId) {
        final List<TourOrPoi> tours = new ArrayList<TourOrPoi>();
        tours.add(tour);
        return addToBasket(tours, basketId);
    }

    public boolean deleteBasket(final String id) {
        return basketStore.deleteBasket(id);
    }

    public synchronized boolean removeFromBasket(final List<TourOrPoi> tours, final String basketName) {
        final boolean result = tourCache.removeFavorites(tours, basketName);

        // Mirrors addToBasket: ids are forwarded only after a successful local removal in a basket
        // that allows sync, and only for items without a local id.
        if (result && BasketType.allowSync(basketName)) {
            final Set<String> ids = new HashSet<String>();
            for (final TourOrPoi ooi : tours) {
                if (!ooi.hasLocalId()) {
                    ids.add(ooi.getId());
                }
            }
            if (ids.size() > 0) {
                basketStore.removeFromBasket(basketName, ids);
            }
        }
        return result;
    }

    public BasketEntry getMapBasket() {
        // Returns null when the MYMAP row is missing or marked deleted.
        return basketStore.getBasket(BasketType.MYMAP.getId());
    }

    public synchronized Set<? extends TourOrPoi> getToursOfBasket(final String basketName) {
        if (BasketType.MYCOMMENTS.getId().equals(basketName)) {
            // Comments come straight from TourDataManager, without a basket row lookup.
            return tourCache.getComments(true);
        }
        else {
            final Set<TourOrPoi> result = new HashSet<TourOrPoi>();
            final List<BasketEntry> baskets = new ArrayList<BasketEntry>();
            final BasketEntry basket = basketStore.getBasket(basketName);
            // A missing or deleted basket row gives an empty set.
            if (basket != null) {
                baskets.add(basket);
                final Map<BasketEntry, Set<TourOrPoi>> tours = loadBasketTours(baskets, store.getOfflineEntryIds());
                if (tours.size() > 0) {
                    // The map holds at most this one basket, so its first value is that basket's
                    // tour set.
                    result.addAll(tours.values().iterator().next());
                }
            }

            return result;
        }
    }

    public boolean removeFromBasket(final TourOrPoi tour, final String basket) {
        final List<TourOrPoi> tours = new ArrayList<TourOrPoi>();
        tours.add(tour);
        return removeFromBasket(tours, basket);
    }

    public boolean hasCustomBaskets() {
        return basketStore.getCustomBaskets().size() > 0;
    }

    public DetailedTourOrPoi createPlannedPoi(final String id) {
        final DetailedTourOrPoi details = new DetailedTourOrPoi();
        details.setType(OoiType.PLANNED);
        details.setId(id);
        DetailedOoiStore.saveDetailed(details);
        // The detail is saved before the TourProvider record is inserted for the same id.
        syncManager.insertNew(id, false);
        return details;
    }

    public List<BasketEntry> getExtraMemoBaskets() {
        return basketStore.getBasketsByType(BasketType.extraMemoBaskets());
    }

    public DetailedTourOrPoi getDetailedPoi(final String id) {
        final TourItem plannedItem = syncManager.findById(id);
        if (plannedItem != null) {
            // The detail is loaded by the record's effective id, which may differ from the id that
            // was passed in.
            final DetailedTourOrPoi detailed = DetailedOoiStore.loadDetailedCurrent(plannedItem.getEffectiveId());
            return detailed;
        }
        return null;
    }

    public void clearBaskets() {
        // The boolean returned by deleteSynchronized is discarded.
        basketStore.deleteSynchronized();
    }

    public boolean isLocalOnly(final String basketId) {
        final TourItem item = syncManager.findById(basketId);
        return item == null || item.hasWebId();
    }

    public boolean isSyncPending(final String basketId) {
        final TourItem item = syncManager.findById(basketId);
        return item == null || item.isSynchronized();
    }

}
