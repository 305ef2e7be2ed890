package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for adapters with selectable items. Content of view items is
 * bound by view holders in {@link #getView(int, View, ViewGroup)}.
 *
 */
public abstract class BaseSelectableAdapter<T> extends BaseAdapter implements SelectionHost<T> {

    /**
     * These fields are package-private, so other classes in this package can read and change them.
     */
    boolean selectionMode;
    /**
     * A HashSet, so T needs consistent equals() and hashCode(). A selected item whose hash changes
     * can no longer be found.
     */
    Set<T> selectedItems;
    ItemEventListener<T> listener;

    private ArrayList<T> items;
    private Context context;

    protected BaseSelectableAdapter(Context context) {
        super();
        this.context = context;
        this.items = new ArrayList<>();
        this.selectedItems = new HashSet<>();
    }

    /**
     * Create a ViewHolder. The holder is needed for binding the data to the
     * view. See {@link #getView(int, View, ViewGroup)} for further information.
     *
     * @param context  The context of the holder.
     * @param viewType Type of the view. See {@link #getViewTypeCount()} and {@link #getItemViewType(int)}.
     * @return A fully initialized view holder object.
     */
    protected abstract BaseViewHolder<T> createViewHolder(Context context, ViewGroup root, int viewType);

    /**
     * Sets a listener for interaction with the items.
     *
     * @param listener Listener to survey item interaction.
     */
    public void setListener(ItemEventListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Sets the list view to selectionMode. In selection mode the check boxes
     * get visible and long clicks are disabled. The selection is cleared.
     *
     * @param selectionMode Set to true to use the selection, else to false.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Switching mode always drops the current selection, in both directions.
        this.selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Hook deciding whether an item can be selected.
     *
     * @param item Item to check.
     * @return True if the item is selectable. False otherwise.
     */
    protected boolean isSelectable(T item) {
        return true;
    }


    public int indexOfItem(T item) {
        // Uses equals() and returns -1 if the item is not in the list.
        return getItems().indexOf(item);
    }
    public T getItemAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return items.get(position);
    }

    /**
     * Selects/Unselects all selectable items.
     *
     * @param selectAll Select value true selects all, false clears the selection
     */
    public void selectAll(boolean selectAll) {
        selectedItems.clear();

        if (selectAll) {
            for (T item : getItems()) {
                if (isSelectable(item)) {
                    selectedItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @return Returns the selected items
     */
    public Set<T> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public ItemEventListener<T> getListener() {
        return listener;
    }

    /**
     * Sets a new collection of items.
     *
     * @param newItems Collection of items to set.
     */
    public void setItems(Collection<T> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
        // The selection is cleared even if the new collection holds the same items.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Checks if the current list has any item selected
     *
     * @return True if there is at least one item selected, false otherwise.
     */
    public boolean hasSelection() {
        return !selectedItems.isEmpty();
    }

    /**
     * Checks if all selectable items are selected. An item is selectable if it returns true for a {@link #isSelectable(T)} method call.
     * If there are no selectable items in the list this method returns TRUE.
     *
     * @return True if all selectable items are selected. False otherwise.
     */
    public boolean areAllSelected() {
        for (T item : getItems()) {
            if (isSelectable(item) && !selectedItems.contains(item)) {
                return false;
            }
        }

        return true;
    }


    protected List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        BaseViewHolder<T> viewHolder;
        int viewType = getItemViewType(position);

        // A recycled view is reused only if its stored type matches. Otherwise a new holder and
        // view are made and the passed view is dropped.
        viewHolder = BaseViewHolder.findHolder(view, viewType);

        if (viewHolder == null) {
            viewHolder = createViewHolder(context, parent, viewType);
            view = viewHolder.createView(viewType);
        }

        T item = getItemAt(position);
        // Order matters: hiding the selection views unchecks the box, so setSelected() must run
        // after this to restore the checked state.
        viewHolder.updateSelectionVisibility(selectionMode, isSelectable(item));
        viewHolder.setSelected(item, selectedItems.contains(item));
        viewHolder.bind(item, position);

        // setClickable(false) stops clicks; a listener left from an earlier bind stays attached
        // but does not fire.
        if (selectionMode && (!viewHolder.hasCheckBox() || !isSelectable(item))) {
            viewHolder.getLayoutHolder().getView().setClickable(false);
        } else {
            // setOnClickListener also makes the view clickable again after a previous
            // setClickable(false).
            viewHolder.getLayoutHolder().getView().setOnClickListener(new ItemClickListener(this, item));
        }

        if (selectionMode) {
            // setOnLongClickListener in the else branch makes the view long-clickable again once
            // selection mode ends.
            viewHolder.getLayoutHolder().getView().setLongClickable(false);
        } else {
            viewHolder.getLayoutHolder().getView().setOnLongClickListener(new ItemLongClickListener(this, item));
        }

        return view;
    }
}
