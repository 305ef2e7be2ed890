/*
 * Keeps an ordered list of layer groups and forwards their selection changes to registered
 * listeners. Groups are looked up by position or by layer type. Selection state lives in the
 * groups themselves: getSelectedLayer scans for the first selected group, and selectLayer
 * deselects that group before selecting the new one. Item toggles go through toggleItem and
 * setItemSelected and fire onItemSelectionChanged. Group switches fire onLayerActivated, and
 * notifySelected sends onLayerSelected for the current group on demand.
 */
package de.mirorix.maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayerSelector {
    private List<MapLayerGroup> layers = new ArrayList<>();
    private List<LayerSelectionListener> listeners = new ArrayList<>();

    /**
     * Applies the new state before notifying, so listeners reading the child see the updated
     * selection; toggleItem has already checked the group index.
     */
    private void setItemSelected(int groupIndex, int itemIndex, boolean selected) {
        MapLayerGroup group = getLayer(groupIndex);
        group.setChildSelected(itemIndex, selected);
        for (LayerSelectionListener listener : listeners) {
            if (listener != null) {
                listener.onItemSelectionChanged(group, group.getChild(itemIndex));
            }
        }
    }

    public int getLayerCount() {
        return layers.size();
    }

    public MapLayerGroup getLayer(int index) {
        // Returns null for any index outside 0..count-1, for example the -1 from indexOfType,
        // instead of throwing.
        return index >= 0 && index < getLayerCount() ? layers.get(index) : null;
    }

    public MapLayerGroup getLayerByType(MapLayer type) {
        return getLayer(indexOfType(type));
    }

    /**
     * Does nothing unless the group exists and is the selected one, so items of a group that is
     * not selected cannot be toggled.
     */
    public void toggleItem(int groupIndex, int itemIndex) {
        MapLayerGroup group = getLayer(groupIndex);
        if (group != null && group.isSelected()) {
            MapSource layer = group.getChild(itemIndex);
            setItemSelected(groupIndex, itemIndex, !layer.isSelected());
        }
    }

    /**
     * Null and duplicate listeners are ignored, so a listener added twice is still notified once
     * per event.
     */
    protected void addListener(LayerSelectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addLayer(MapLayerGroup group) {
        layers.add(group);
    }

    public int indexOfType(MapLayer type) {
        // Returns the first matching position in insertion order, or -1 when no group has that
        // type.
        for (int i = 0; i < getLayerCount(); i++) {
            if (getLayer(i).getLayerType().equals(type)) {
                return i;
            }
        }
        return -1;
    }

    public MapLayerGroup getSelectedLayer() {
        Iterator<MapLayerGroup> iterator = layers.iterator();
        while (iterator.hasNext()) {
            MapLayerGroup group = iterator.next();
            if (group.isSelected()) {
                return group;
            }
        }
        return null;
    }

    /**
     * Out-of-range indices and reselecting the current group change nothing and fire nothing.
     * Otherwise each listener gets onLayerActivated for the old group, now deselected, and then
     * for the new one; switching from group 0 to group 2 yields two calls per listener.
     */
    public void selectLayer(int index) {
        if (index >= 0 && index < layers.size()) {
            MapLayerGroup previous = getSelectedLayer();
            MapLayerGroup newSelection = layers.get(index);
            if (newSelection != previous) {
                if (previous != null) {
                    previous.setSelected(false);
                }
                newSelection.setSelected(true);
                // Listeners must not add or remove listeners inside a callback: the list is
                // iterated directly, and ArrayList's iterator fails fast with
                // ConcurrentModificationException.
                for (LayerSelectionListener listener : listeners) {
                    if (listener != null) {
                        if (previous != null) {
                            listener.onLayerActivated(previous);
                        }
                        listener.onLayerActivated(newSelection);
                    }
                }
            }
        }
    }

    protected void removeListener(LayerSelectionListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Fires onLayerSelected only for the currently selected group; nothing is sent when no group
     * is selected.
     */
    protected void notifySelected() {
        MapLayerGroup selected = getSelectedLayer();
        if (selected != null) {
            for (LayerSelectionListener listener : listeners) {
                if (listener != null) {
                    listener.onLayerSelected(selected);
                }
            }
        }
    }
}
