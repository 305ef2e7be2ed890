/*
 * Adapter for tour and POI lists that keeps items sorted by the tab's sort option. It can regroup
 * items into sections by POI category filters, and it offers an A to Z fast-scroll index when
 * sorted alphabetically without filters. addItems, replaceItems, removeItems and clear2 each call
 * notifyDataSetChanged. That method is overridden here to apply the filters first, or to strip
 * section rows when there are no filters. Row view types come from ItemViewType for each item, and
 * section rows are pinned and disabled.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import de.mirorix.fragments.TourSortOption;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.sort.StringComparator;
import de.mirorix.util.DebugLog;
import de.mirorix.views.PinnedSectionListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * tour ou poi adapter supporting separate views for tours and pois.
 */
public class TourOrPoiAdapter extends BaseSelectableAdapter<TourOrPoi> implements SectionIndexer, PinnedSectionListAdapter {
  /**
   * Maps each upper-case first letter to the lowest item index whose trimmed title starts with it.
   * It is rebuilt by buildSectionIndex.
   */
  private HashMap<String, Integer> sectionIndex;
  /**
   * Holds the sorted letters for the fast-scroll index, or null when there is no index;
   * getSections turns null into an empty array.
   */
  private String[] sections = new String[0];

  private TourSortOption sortType;
  private List<PoiCategory> filters;

  private Context context;
  /**
   * Counts the non-empty category groups from the last applyFilters. countItems subtracts it from
   * the row count, and removeFiltered treats zero as nothing to strip.
   */
  private int sectionCount;
  /**
   * compact is passed to ItemViewType.fromPoi to pick row types. showImages is passed to
   * limitTitleLines on most item holders.
   */
  private boolean compact;
  private boolean showImages;

  public TourOrPoiAdapter(Context context, TourSortOption sortType, boolean compact,
      boolean showImages) {
    super(context);
    this.context = context;
    filters = new ArrayList<PoiCategory>();
    sectionCount = 0;
    this.sortType = sortType;
    this.compact = compact;
    this.showImages = showImages;
  }

  /**
   * sort items according to the sorting type of the tab
   */
  private void sortItems() {
    // A null comparator leaves the items in their current order.
    final Comparator<TourOrPoi> comparator = sortType.getComparator();
    if (comparator != null) {
      try {
        Collections.sort(getItems(), comparator);
      } catch (IllegalArgumentException ex) {
        String errorString = ex.getMessage();
        if (errorString == null)
          errorString = "Error occurred while sorting! ";
        if (sortType == TourSortOption.DISTANCE) {
          errorString += "\n" + getItems().size();
          for (int i = 0; i < 250 && i < getItems().size(); ++i)
            errorString += " " + getItemAt(i).getLatitude() + "," + getItemAt(i).getLongitude();
          errorString += "\n";
          Location center = LocationTracker.getInstance().getLocation();
          errorString += "center: " + (center == null ? "null" : center.getLatitude() + "," + center.getLongitude()) + "\n";
        }
        errorString += "Type of tab: " + sortType.name();
        throw new IllegalArgumentException(errorString);
      }
    }
  }

  private boolean hasFilters() {
    return filters.size() > 0;
  }

  private void applyFilters() {
    // Each item goes into the first category list that accepts it, in filter order, so an item
    // matching two filters appears once. Items that no list accepts are dropped. The list is then
    // rebuilt group by group, skipping empty groups.
    List<PoiCategoryList> categoryLists = new ArrayList<PoiCategoryList>();
    for (PoiCategory filter : filters) {
      categoryLists.add(new PoiCategoryList(context, filter));
    }
    // The redistribution and the rebuild run inside one lock on the item list, so other code that
    // synchronizes on the list never sees it half cleared.
    synchronized (getItems()){
      // put each item into the first category list accepting it
      for (TourOrPoi item : getItems()) {
        for (PoiCategoryList poiCategoryList : categoryLists) {
          if (poiCategoryList.add(item))
            break;
        }
      }
  
      // add items of category list as new sections
      sectionCount = 0;
      getItems().clear();
      for (PoiCategoryList poiCategoryList : categoryLists) {
        if (poiCategoryList.hasEntries()) {
          ++sectionCount;
          getItems().addAll(poiCategoryList.getItems());
        }
      }
    }
  }

  /**
   * remove elements filtered for categories
   */
  private void removeFiltered() {
    // With no groups recorded, nothing was regrouped, so the scan is skipped.
    if (sectionCount == 0)
      return; // not necessary
    sectionCount = 0;
    int i = 0;
    Iterator<TourOrPoi> it = getItems().iterator();
    while (it.hasNext()) {
      it.next();
      // Rows whose view type is a section are removed, and item rows are kept.
      if (ItemViewType.fromCode(getItemViewType(i++)).isSection())
        it.remove();
    }
  }

  /**
   * build section index [0-9, A-Z]
   */
  private void buildSectionIndex() {
    sections = null;
    sectionIndex = new HashMap<String, Integer>();
    if (sortType == TourSortOption.ALPHABET && !hasFilters()) {
      String letterType = null;
      // Walking backwards lets earlier items overwrite later ones, so each letter ends up mapped
      // to its lowest index. For example, Alm, Bach and Berg at indices 0 to 2 give A to 0 and B
      // to 1.
      for (int i = getItems().size() - 1; i >= 0; i--) {
        TourOrPoi item = getItemAt(i);
        letterType = item.getTitle();
        if (letterType != null && letterType.length() != 0) {
          // Leading blanks are trimmed so " Alm" is indexed under A, and a title of only blanks
          // adds no key. The letter is upper-cased with German locale rules.
          letterType = letterType.trim();
          if (letterType.length() > 0) {
            sectionIndex.put(letterType.substring(0, 1).toUpperCase(Locale.GERMAN), i);
          }
        }
      }
      final Iterator<String> skl = sectionIndex.keySet().iterator();
      final ArrayList<String> sectionList = new ArrayList<String>();
      while (skl.hasNext()) {
        sectionList.add(skl.next());
      }
      Collections.sort(sectionList, new StringComparator());
      sections = new String[sectionList.size()];
      sectionList.toArray(sections);
    } else {
      sections = null;
    }

    // Rebuilding the index ends with a notify, so the filter step in the override runs again here.
    notifyDataSetChanged();
  }

  @Override
  protected BaseViewHolder<TourOrPoi> createViewHolder(Context context, ViewGroup parent, int viewType) {
    // Unlisted codes fall back to the plain tour or POI holder. Section and snow report holders
    // are the only ones built without limitTitleLines.
    final ItemViewType itemType = ItemViewType.fromCode(viewType);
    BaseViewHolder<TourOrPoi> viewHolder = null;
    switch (itemType) {
      case TOUR_OR_POI:
        viewHolder = new TourOrPoiItemHolder(context, parent).limitTitleLines(showImages);
        break;
      case SKI_RESORT:
        viewHolder = new SkiResortItemHolder(context, parent).limitTitleLines(showImages);
        break;
      case SECTION:
        viewHolder = new SectionItemHolder(context, parent);
        break;
      case SNOW_REPORT:
        viewHolder = new SnowReportItemHolder(context, parent);
        break;
      case CONDITION:
        viewHolder = new ConditionViewHolder(context, parent).limitTitleLines(showImages);
        break;
      case OFFER:
        viewHolder = new OfferViewHolder(context, parent).limitTitleLines(showImages);
        break;
      case COMMENT:
        viewHolder = new CommentViewHolder(context, parent).limitTitleLines(showImages);
        break;
      case GEO_GAME:
        viewHolder = new GeoGameViewHolder(context, parent).limitTitleLines(showImages);
        break;
      default:
        viewHolder = new TourOrPoiItemHolder(context, parent).limitTitleLines(showImages);
        break;
    }
    return viewHolder;
  }

  public void clear2() {
    getItems().clear();
    notifyDataSetChanged();
  }

  public void addFilter(PoiCategory filter) {
    // A new filter takes effect at the next notifyDataSetChanged. Any filter also disables the
    // letter index and makes areAllItemsEnabled false.
    filters.add(filter);
  }

  /**
   * add the items of the array to the list adapter
   * 
   * @param items
   */
  public void addItems(Collection<? extends TourOrPoi> items) {
    // New items are appended and then the whole list is re-sorted, so their insertion order is
    // lost whenever a comparator exists.
    getItems().addAll(items);
    sortItems();
    notifyDataSetChanged(); // update display of new entries and section index
    buildSectionIndex(); // update display of new key
    DebugLog.error(getClass(), sortType + ": Added " + items.size()
        + " elements to list adapter. Whole size is now " + getCount());
  }

  public void replaceItems(List<TourOrPoi> items) {
    // The contents are replaced before sorting and rebuilding the index, and the index rebuild
    // also notifies.
    super.setItems(items);
    sortItems();
    buildSectionIndex(); // update display of new key
  }

  @Override
  public boolean isItemViewPinned(int viewType) {
    return ItemViewType.fromCode(viewType).isSection();
  }

  @Override
  protected boolean isSelectable(TourOrPoi item) {
    // UNKNOWN and COMMENT entries cannot be selected, while every other type can.
    return item.getType() != OoiType.UNKNOWN && item.getType() != OoiType.COMMENT;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // With filters, section rows are present and disabled, so not all rows are enabled.
    return !hasFilters();
  }

  public int countItems() {
    // Gives the row count minus the section rows; for example, 12 rows in 3 groups count as 9
    // items.
    return getCount() - sectionCount;
  }

  /**
   * get the index of Poi within the items list
   * 
   * @param tourOrPoi
   * @return index or -1
   */
  public int indexOfItem(TourOrPoi tourOrPoi) {
    return getItems().indexOf(tourOrPoi);
  }

  public void removeItems(Collection<? extends TourOrPoi> items) {
    getItems().removeAll(items);
    notifyDataSetChanged(); // update display of new entries and section index
    buildSectionIndex(); // update display of new key
  }

  @Override
  public int getItemViewType(int pos) {
    // On an empty list, fromPoi gets null instead of reading the item at pos.
    return ItemViewType.fromPoi(getItems().size() > 0 ? getItemAt(pos) : null, compact).getCode();
  }

  @Override
  public int getPositionForSection(int section) {
    // An out-of-range section, a missing index, or a letter absent from the map all give position
    // 0.
    if (sections != null && section < sections.length && sectionIndex != null) {
      final String letter = sections[section];
      if (sectionIndex.get(letter) == null) {
        DebugLog.info(getClass(), "indexer.get(letter) is null");
      } else {
        return sectionIndex.get(letter);
      }
    }
    return 0;
  }

  @Override
  public int getSectionForPosition(int position) {
    // Always returns 0, because the index maps sections to positions but never positions back to
    // sections.
    return 0;
  }

  @Override
  public Object[] getSections() {
    return sections != null ? sections : new String[0];
  }

  @Override
  public int getViewTypeCount() {
    return ItemViewType.count();
  }

  @Override
  public boolean isEnabled(int position) {
    // Rows whose type is pinned, which are the section rows, cannot be clicked; all other rows
    // can.
    return !isItemViewPinned(getItemViewType(position));
  }

  @Override
  public void notifyDataSetChanged() {
    // Filters are reapplied on every notify, regrouping the current list. With no filters, section
    // rows left from earlier grouping are removed before the base class refreshes.
    if (hasFilters())
      applyFilters();
    else
      removeFiltered();
    super.notifyDataSetChanged();
  }

}
