/*
 * Base RecyclerView adapter that holds a list of items and a set of selected ones, and wires each
 * row's click and long-click handling. Subclasses build row holders in createViewHolder; they are
 * wrapped for RecyclerView, and binding sets selection visibility, check state and content in
 * turn. The selected set is shared by reference with ItemClickListener, which toggles items in it
 * while selectionMode is on. Replacing the items or switching modes clears the selection.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SelectableAdapter<T> extends RecyclerView.Adapter implements SelectionHost<T> {
    private Context context;
    private ArrayList<T> items;
    ItemEventListener<T> listener;
    /**
     * A HashSet, so items need consistent equals and hashCode; equal items in the list share one
     * selection state.
     */
    HashSet<T> selectedItems;
    boolean selectionMode;

    protected abstract BaseViewHolder<T> createViewHolder(Context context, ViewGroup viewGroup, int i);

    protected SelectableAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.selectedItems = new HashSet<>();
    }

    public WrappedViewHolder<T> createHolder(ViewGroup parent, int viewType) {
        return new WrappedViewHolder<>(createViewHolder(this.context, parent, viewType));
    }

    public List<T> getItems() {
        return this.items;
    }

    public void setListener(ItemEventListener<T> listener) {
        this.listener = listener;
    }

    public void bindHolder(WrappedViewHolder<T> wrappedHolder, int position) {
        T item = this.items.get(position);
        BaseViewHolder<T> holder = wrappedHolder.getContent();
        boolean selectable = isSelectable(item);
        holder.updateSelectionVisibility(this.selectionMode, selectable);
        holder.setSelected(item, this.selectedItems.contains(item));
        holder.bind(item, position);
        // Rows get a click listener outside selection mode, or in selection mode only when they
        // show a checkbox and are selectable; other rows in selection mode are made unclickable.
        if (!this.selectionMode || (holder.hasCheckBox() && isSelectable(item))) {
            holder.getLayoutHolder().getView().setOnClickListener(new ItemClickListener(this, item));
        } else {
            holder.getLayoutHolder().getView().setClickable(false);
        }
        // Long presses are off in selection mode; otherwise each bind attaches a new listener for
        // the current item, since a recycled view may have shown another one.
        if (this.selectionMode) {
            holder.getLayoutHolder().getView().setLongClickable(false);
        } else {
            holder.getLayoutHolder().getView().setOnLongClickListener(new ItemLongClickListener(this, item));
        }
    }

    public void setItems(Collection<? extends T> items) {
        this.items.clear();
        this.items.addAll(items);
        // The selection is cleared because previously selected items may not be in the new list.
        this.selectedItems.clear();
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        this.selectedItems.clear();
        notifyDataSetChanged();
    }

    protected boolean isSelectable(T item) {
        return true;
    }

    /**
     * Returns the live set, not a copy; ItemClickListener adds and removes items in it directly.
     */
    public Set<T> getSelectedItems() {
        return this.selectedItems;
    }

    @Override
    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    @Override
    public ItemEventListener<T> getListener() {
        return this.listener;
    }

    /**
     * Removed items also leave the selection, so hasSelection does not count items that are gone.
     */
    public void removeItems(Collection<T> items) {
        this.items.removeAll(items);
        this.selectedItems.removeAll(items);
        notifyDataSetChanged();
    }

    public void selectAll(boolean all) {
        this.selectedItems.clear();
        if (all) {
            for (T item : getItems()) {
                if (isSelectable(item)) {
                    this.selectedItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        return !this.selectedItems.isEmpty();
    }

    /**
     * Unselectable items are skipped, so an empty list or one with no selectable items counts as
     * all selected.
     */
    public boolean allSelected() {
        for (T item : getItems()) {
            if (isSelectable(item) && !this.selectedItems.contains(item)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on createHolder, which returns a WrappedViewHolder for every row.
        bindHolder((WrappedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
