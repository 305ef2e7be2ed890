package de.mirorix.adapters;

import java.util.Set;

/**
 * What the item click listeners need from an adapter with selectable items: the ListView
 * adapters (BaseSelectableAdapter) and the RecyclerView adapters (SelectableAdapter) both
 * provide it.
 */
interface SelectionHost<T> {
    boolean isSelectionMode();

    /** The live set of selected items. */
    Set<T> getSelectedItems();

    ItemEventListener<T> getListener();

    void notifyDataSetChanged();
}
