/*
 * Receives DragTracker's drop outcomes: a start index alone, or start and end indexes.
 */
package de.mirorix.util;

public interface DropListener {
    public void onItemDropped(int startindex);

    public void onItemDroppedAt(int startindex, int endindex);
}
