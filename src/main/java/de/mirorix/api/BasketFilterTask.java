/*
 * Loads the visible favorite baskets off the UI thread, removes any basket matching one of the
 * configured BasketType filters, and reports progress in two stages: first the remaining basket
 * list, then each basket together with its POIs. POIs already loaded for an earlier basket are
 * reused rather than fetched again through ApiCache. When includeSelected is set, the map basket's
 * IDs are loaded too and used to mark POIs as selected. onProgressUpdate dispatches on the tag in
 * the first payload element, and onPostExecute calls the listener's onFinished.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BasketFilterTask extends com.drasator.common.AsyncJob<Void, Object, Void> {

    /**
     * Tag in values[0] when values[1] is the BasketEntry[] of baskets left after filtering.
     */
    private static final int PRGRS_BASKETLOADED = 1;

    /**
     * Tag in values[0] when values[1] is the BasketEntry and values[2] its DetailedTourOrPoi[].
     */
    private static final int PRGRS_POISLOADED = 2;

    private Context context;

    private boolean includeSelected;

    private BasketLoadListener listener;

    private Set<BasketType> filters;

    public BasketFilterTask(Context context, BasketLoadListener listener) {
        this.context = context;
        this.listener = listener;
        includeSelected = false;
        this.filters = new HashSet<BasketType>();
    }

    protected Void loadInBackground(Void... params) {

        final FavoriteManager basketStore = BasketHelper.getBasketStore(context);
        final ApiCache apiCache = ApiCache.getInstance(context);
        final List<BasketEntry> baskets = basketStore.getVisibleFavoriteBaskets();

        // filter
        if (!filters.isEmpty()) {
            // A basket matching any filter type is removed through the iterator; break ends the
            // inner loop so remove is never called twice for one element.
            Iterator<BasketEntry> it = baskets.iterator();

            while (it.hasNext()) {
                BasketEntry basketEntry = it.next();
                for (BasketType basketType : filters) {
                    if (basketEntry.isBasketType(basketType)) {
                        it.remove();
                        break;
                    }
                }
            }
        }

        if (!isCancelled() && baskets != null && baskets.size() > 0) {
            publishProgress(PRGRS_BASKETLOADED, baskets.toArray(new BasketEntry[baskets.size()]));
            final BasketEntry mapBasket = basketStore.getMapBasket();

            // The map basket is added only so loadBasketIds also returns its IDs; it is removed
            // again before the loop so it is never published as a basket of its own.
            if (includeSelected) {
                baskets.add(mapBasket);
            }
            // Load basket IDs
            final Map<BasketEntry, Set<String>> ids = basketStore.loadBasketIds(baskets);
            final Set<DetailedTourOrPoi> reusedPois = new HashSet<DetailedTourOrPoi>();

            final Set<DetailedTourOrPoi> changedPois = new HashSet<DetailedTourOrPoi>();
            baskets.remove(mapBasket);

            // isCancelled is checked before each basket, so cancelling stops loading between
            // baskets.
            for (int i = 0; !isCancelled() && i < baskets.size(); i++) {
                BasketEntry entry = baskets.get(i);
                // Get the unique ids of this basket.
                final Set<String> basketIds = ids.get(entry);
                // Move all already loaded POIs into the reuse slot.
                for (DetailedTourOrPoi poi : reusedPois) {
                    // A POI already loaded for an earlier basket is taken out of this basket's ID
                    // set, so it is not fetched again, and is set aside to be merged back.
                    // Example: basket A loaded POI 7, basket B lists 7 and 9; only 9 is loaded for
                    // B, and 7 is added back before publishing.
                    if (basketIds.contains(poi.getId())) {
                        basketIds.remove(poi.getId());
                        changedPois.add(poi);
                    }
                }
                // Load the objects that were not loaded before.
                final Set<DetailedTourOrPoi> basketPois = apiCache.loadAdditionalObjects(basketIds,
                        false);

                // Mark the objects contained in the map basket as selected.
                if (includeSelected) {
                    // Only POIs newly loaded for this basket are marked; reused POIs are the same
                    // objects and keep the flag set when they were first loaded.
                    Set<String> selectedIds = ids.get(mapBasket);
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        for (DetailedTourOrPoi poi : basketPois) {
                            poi.setSelected(selectedIds.contains(poi.getId()));
                        }
                    }
                }

                // Only new POIs join the reuse pool; reused ones are already in it. The slot is
                // then cleared so the next basket starts empty.
                reusedPois.addAll(basketPois);

                basketPois.addAll(changedPois);
                changedPois.clear();
                // Inform listener that this basket is loaded.
                publishProgress(PRGRS_POISLOADED, entry,
                        basketPois.toArray(new DetailedTourOrPoi[basketPois.size()]));
            }
        }

        return null;
    }

    protected void notifyFinished(Void results) {
        if (listener != null) {
            listener.onFinished();
        }
    }

    public void setIncludeSelected(boolean includeSelected) {
        this.includeSelected = includeSelected;
    }

    public void addFilters(BasketType... types) {
        if (types != null && types.length > 0) {
            Collections.addAll(this.filters, types);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyFinished(result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Payloads with fewer than two elements are ignored; the POI case also reads values[2].
        if (values == null || values.length < 2) {
            return;
        }
        // Unboxes the Integer tag published in loadInBackground.
        int progress = (int) values[0];
        switch (progress) {
        case PRGRS_BASKETLOADED:
            BasketEntry[] baskets = (BasketEntry[]) values[1];
            listener.onBasketLoaded(baskets);
            break;
        case PRGRS_POISLOADED:
            BasketEntry basket = (BasketEntry) values[1];
            DetailedTourOrPoi[] pois = (DetailedTourOrPoi[]) values[2];
            listener.onPoisLoaded(basket, pois);
            break;

        default:
            break;
        }
    }

}
