/*
 * Callbacks an adapter fires for taps, long presses and selection toggles on items.
 */
package de.mirorix.adapters;

public interface ItemEventListener<T> {
    void onItemClick(T item);

    void onItemLongClick(T item);

    void onItemToggled(T item, boolean selected);
}
