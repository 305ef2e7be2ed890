package de.mirorix.tools;

import android.content.Context;

import com.drasator.common.AsyncJob;

import de.mirorix.api.ApiCache;
import de.mirorix.api.CategoryUpdateListener;
import de.mirorix.api.RequestUtils;
import de.mirorix.bundles.ObjectListSource;
import de.mirorix.bundles.TourSearch;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the tours and POIs a {@link TourSearch} names, in the background, for the content collector and
 * the geo games: an object id list (ids of geo games stand for the game's list entry) or the objects of
 * categories. The result goes to the {@link CollectorCallback} on the UI thread; null (load failed) as
 * onError.
 */
class CollectorRequest {

    private final Context context;

    private CollectorCallback callback;

    private LoadTask task;

    CollectorRequest(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    void setCallback(CollectorCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts loading; a running load of this request is cancelled first.
     */
    void startRequest(TourSearch search) {
        cancelTask();
        task = new LoadTask(this, search);
        task.runOnPool();
    }

    /** same as {@link #startRequest(TourSearch)} */
    void load(TourSearch search) {
        startRequest(search);
    }

    void cancelTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    void deliver(Set<TourOrPoi> result) {
        task = null;
        if (callback == null) {
            return;
        }
        if (result == null) {
            callback.onError();
        } else {
            callback.onSuccess(result);
        }
    }

    /**
     * Loads in the background; returns null when nothing could be loaded from a non-empty request.
     */
    Set<TourOrPoi> loadObjects(TourSearch search) {
        final ApiCache api = ApiCache.getInstance(context);
        final Set<TourOrPoi> result = new LinkedHashSet<TourOrPoi>();
        if (search == null) {
            return result;
        }
        boolean failed = false;
        if (search.getSource() == ObjectListSource.CATEGORY) {
            final List<String> categories = search.getCategoryIds();
            if (categories != null) {
                for (String categoryId : categories) {
                    try {
                        // refreshes the stored id list of the category, then reads its objects
                        api.startBackgroundUpdate(categoryId, search.getTreeType(), false, NO_UPDATES, null);
                        final List<TourOrPoi> objects = api.getCategoryTourOrPois(categoryId, null, null, null);
                        if (objects != null) {
                            result.addAll(objects);
                        } else {
                            failed = true;
                        }
                    } catch (Exception e) {
                        DebugLog.error(getClass(), "category " + categoryId + " not loaded: " + e);
                        failed = true;
                    }
                }
            }
        } else {
            final Collection<String> requested = search.getObjectIds();
            final List<String> ids = new ArrayList<String>();
            if (requested != null) {
                final Set<String> offlineIds = api.getOfflineEntryIds();
                for (String id : requested) {
                    if (id == null || id.trim().length() == 0) {
                        continue;
                    }
                    // geo games are listed by their list entry; other ids are fetched
                    final GeoGame game = api.getGeoGame(id);
                    if (game != null) {
                        result.add(api.getRelatedTour(game, offlineIds));
                    } else {
                        ids.add(id);
                    }
                }
            }
            if (!ids.isEmpty()) {
                final String[] chunks = RequestUtils.chunkIds(ids);
                if (chunks != null) {
                    for (String chunk : chunks) {
                        final Set<DetailedTourOrPoi> objects = api.getFullOois(chunk);
                        if (objects != null) {
                            result.addAll(objects);
                        } else {
                            failed = true;
                        }
                    }
                }
            }
        }
        return failed && result.isEmpty() ? null : result;
    }

    private static final CategoryUpdateListener NO_UPDATES = new CategoryUpdateListener() {
        @Override
        public void onObjectsUpdated(String categoryId, Set<TourOrPoi> tourOrPois) {
        }

        @Override
        public void onIdUpdated(String tourOrPoiId) {
        }

        @Override
        public void onIdDeleted(String tourOrPoiId) {
        }

        @Override
        public void onIdsUpdated(String[] tourOrPoiIds) {
        }

        @Override
        public void onIdsDeleted(String[] tourOrPoiIds) {
        }
    };

    static final class LoadTask extends AsyncJob<Void, Void, Set<TourOrPoi>> {

        final CollectorRequest request;

        final TourSearch search;

        LoadTask(CollectorRequest request, TourSearch search) {
            this.request = request;
            this.search = search;
        }

        @Override
        protected Set<TourOrPoi> doInBackground(Void... params) {
            return request.loadObjects(search);
        }

        @Override
        protected void onPostExecute(Set<TourOrPoi> result) {
            if (!isCancelled()) {
                request.deliver(result);
            }
        }
    }
}
