/*
 * Keeps tours in a preferences file. One string set holds all local tour ids, and each tour is
 * stored as its own string set of tagged fields under a key derived from its local id. Each field
 * entry is a tag character followed by the value, which lets parseTour undo serializeTour for web
 * id, title and sync state. Basket lists are built by intersecting the stored ids with a basket's
 * favorite ids from TourDataManager.
 */
package de.mirorix.sync;

import android.content.Context;

import com.drasator.common.BasePrefs;

import de.mirorix.api.TourDataManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Ooi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TourStore extends BasePrefs {

    private static final String MY_TOURS_PREFS = "MY_TOURS_PREFERENCES";
    
    private static final String KEY_TOUR_IDS ="tour_ids";
    private static final String KEY_TOUR_DEFINITION = "tour_definition_%s";
    
    /**
     * For web id "42", title "Loop" and state "new", the stored set is {"a42", "bLoop", "cnew"}.
     */
    private static final char TAG_WEB_ID = 'a';
    private static final char TAG_TITLE = 'b';
    private static final char TAG_SYNC_STATE = 'c';
    private TourDataManager basketStore;

    public TourStore(Context context) {
        super(context, MY_TOURS_PREFS);
        basketStore = TourDataManager.getInstance(context);
    }
    
    /**
     * Walks the stored ids, keeps those in the basket's favorites and drops ids whose definition
     * is missing. The order follows the set's iteration.
     */
    private List<TourItem> loadBasket(BasketType basket) {
        Set<String> ids = basketStore.getFavoriteIds(basket.getId());
        List<TourItem> my = new ArrayList<TourItem>();
        Set<String> myTourIds = this.getTourIds();
        for (String id : myTourIds) {
            if (ids.contains(id)) {
                TourItem item = getTour(id);
                if (item != null) {
                    my.add(item);
                }
            }
        }
        return my;
    }
    
    private void saveTourIds(Set<String> ids) {
        putStringSet(KEY_TOUR_IDS, ids);
    }

    /**
     * A missing set yields null, which is what getTour returns for an unknown id. Each entry
     * splits into its first character and the rest, and unknown tags are ignored. The local id
     * comes from the caller, not from the set.
     */
    private static TourItem parseTour(String tourId, Set<String> set) {
        TourItem item = null;
        if (set != null) {
            item = new TourItem();
            item.setLocalId(tourId);
            for (String e : set) {
                char tag = e.charAt(0);
                switch (tag) {
                case TAG_WEB_ID:
                    item.setWebId(e.substring(1));
                    break;
                case TAG_TITLE:
                    item.setTitle(e.substring(1));
                    break;
                case TAG_SYNC_STATE:
                    item.setSyncState(e.substring(1));
                break;
                }   
            }
        }
        return item;
    }

    /**
     * A null web id or title is left out. The sync state entry is always written.
     */
    private static Set<String> serializeTour(TourItem item) {
        Set<String> set = new HashSet<String>();
        String tag = null;
        if (item.getWebId() != null) {
            tag = "" + TAG_WEB_ID + item.getWebId();
            set.add(tag);
        }
        if (item.getTitle() != null) {
            tag = "" + TAG_TITLE + item.getTitle();
            set.add(tag);
        }
        tag = "" + TAG_SYNC_STATE + item.getSyncState();
        set.add(tag);
        return set;
    }

    private void removeTourDefinition(String id) {
        String key = format(KEY_TOUR_DEFINITION, new Object[]{id});
        putStringSet(key, (Set<String>) null);
    }
    
    /**
     * Keeps an existing local id or creates one with Ooi.createNewId. The id is stored on the tour
     * so later updates use the same key, and being a set, the id list never holds it twice.
     */
    public String addTour(TourItem tour) {
        String localId = tour.hasLocalId() ? tour.getLocalId() : Ooi.createNewId();
        Set<String> ids = getTourIds();
        ids.add(localId);
        saveTourIds(ids);
        tour.setLocalId(localId);
        return updateTour(tour);
    }
    
    public String updateTour(TourItem tour) {
        Set<String> set = serializeTour(tour);
        String key = format(KEY_TOUR_DEFINITION, new Object[]{tour.getLocalId()});
        putStringSet(key, set);
        return tour.getLocalId();
    }

    public List<TourItem> getMyRoutes() {
        return loadBasket(BasketType.MYROUTES);
    }

    public TourItem getTour(String id) {
        String key = format(KEY_TOUR_DEFINITION, new Object[]{id});
        Set<String> set = getStringSet(key, (Set<String>) null);
        return parseTour(id, set);
    }
    
    public List<TourItem> getMyTracks() {
        return loadBasket(BasketType.MYTRACKS);
    }

    public Set<String> getTourIds() {
        return getStringSet(KEY_TOUR_IDS, new HashSet<String>());
    }

    /**
     * The definition is cleared first, and the id set is rewritten even when the id was absent.
     * The result tells whether the id was listed.
     */
    public boolean removeTour(String id) {
        removeTourDefinition(id);
        Set<String> tourSet = getTourIds();
        boolean found = tourSet.remove(id);
        saveTourIds(tourSet);
        return found;
    }

}
