/*
 * Message describing a change to an object list, built only through the static factories. Each
 * factory sets the type and at most one payload: items for ADD_ALL and ADD_PUBLISHED_OR_OWN, the
 * filter for FILTER, categories for CATEGORIES_LOADED, and nothing for the rest. Receivers switch
 * on getType and read the matching getter. The other payload getters return null, except getItems.
 */
package de.mirorix.api;

import de.mirorix.launcher.DateRangeFilter;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class OoiListEvent {

    private OoiListEventType type;
    /**
     * The collection is stored as passed in, so later changes by the sender are visible to
     * receivers.
     */
    private Collection<? extends TourOrPoi> items;
    private DateRangeFilter filter;
    private List<Category> categories;

    private OoiListEvent(final OoiListEventType type) {
        this.type = type;
    }

    private OoiListEvent(final OoiListEventType type, final Collection<? extends TourOrPoi> items) {
        this(type);
        this.items = items;
    }

    private OoiListEvent(DateRangeFilter filter) {
        this(OoiListEventType.FILTER);
        this.filter = filter;
    }

    private OoiListEvent(final List<Category> categories) {
        this(OoiListEventType.CATEGORIES_LOADED);
        this.categories = categories;
    }

    public static OoiListEvent clearEvent() {
        return new OoiListEvent(OoiListEventType.CLEAR);
    }

    public static OoiListEvent filterEvent(final DateRangeFilter filter) {
        return new OoiListEvent(filter);
    }

    public static OoiListEvent addAllEvent(final Collection<? extends TourOrPoi> items) {
        return new OoiListEvent(OoiListEventType.ADD_ALL, items);
    }

    public static OoiListEvent categoriesLoadedEvent(List<Category> categoryList) {
        return new OoiListEvent(categoryList);
    }

    public static OoiListEvent taskUpdatedEvent() {
        return new OoiListEvent(OoiListEventType.ON_TASK_UPDATED);
    }

    public static OoiListEvent addPublishedOrOwnEvent(final Collection<? extends TourOrPoi> items) {
        return new OoiListEvent(OoiListEventType.ADD_PUBLISHED_OR_OWN, items);
    }

    public static OoiListEvent loadCategoryIconEvent() {
        return new OoiListEvent(OoiListEventType.LOAD_CATEGORY_ICON);
    }

    public OoiListEventType getType() {
        return this.type;
    }

    public DateRangeFilter getFilter() {
        return filter;
    }

    public Collection<? extends TourOrPoi> getItems() {
        // Gives a fresh empty set instead of null, so receivers can iterate without a check;
        // adding to that set does not change the event.
        return this.items != null ? this.items : new HashSet<TourOrPoi>();
    }

    public List<Category> getCategories() {
        return categories;
    }
}
