package de.mirorix.adapters;

import android.content.Context;

import de.mirorix.api.TourDataManager;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * List and meta data of a poi category.
 */
public class PoiCategoryList {

    /**
     * Set only for MY_PLANNED_TOURS and MY_TRACKS and null for every other category.
     * PoiCategory.matches() reads it only for those two.
     */
    private Set<String> basketIds;
    private final List<TourOrPoi> items;
    private final PoiCategory type;

    public PoiCategoryList(Context context, PoiCategory type) {
        this.type = type;

        // init basket ids
        if (this.type.equals(PoiCategory.MY_PLANNED_TOURS)) {
            basketIds = TourDataManager.getInstance(context).getFavoriteIds(BasketType.MYROUTES.getId());
        } else if (this.type.equals(PoiCategory.MY_TRACKS)) {
            basketIds = TourDataManager.getInstance(context).getFavoriteIds(BasketType.MYTRACKS.getId());
        }

        // create the items list
        items = new ArrayList<>();
        // The header is always the first item, so the list is never empty and real entries start
        // at index 1.
        items.add(createHeaderPoi());
    }

    /**
     * Creates a new poi with the category type as title as the first item in the list.
     *
     * @return A poi with a special type.
     */
    private TourOrPoi createHeaderPoi() {
        // The header uses its title as id and has type UNKNOWN, which PoiCategory.matches() never
        // accepts.
        TourOrPoi item = new TourOrPoi();
        String title = MyApplication.getResourceString(this.type.getTitleRes());
        item.setTitle(title);
        item.setId(title);
        item.setType(OoiType.UNKNOWN);
        return item;
    }

    /**
     * @return True if any Poi belongs to this category.
     */
    public boolean hasEntries() {
        // A size of 1 means only the header is present.
        return items.size() > 1;
    }

    /**
     * Adds a Poi to the list if it matches this category.
     *
     * @param item Item to add.
     */
    public boolean add(TourOrPoi item) {
        boolean wasAdded = false;

        // Items that do not match are dropped; the return value reports whether the item was
        // added.
        if (type.matches(basketIds, item)) {
            items.add(item);
            wasAdded = true;
        }

        return wasAdded;
    }

    public List<TourOrPoi> getItems() {
        return items;
    }
}
