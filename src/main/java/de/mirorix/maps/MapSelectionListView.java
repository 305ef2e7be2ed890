/*
 * Expandable list that installs its own MapSelectionAdapter and keeps a snapshot of one group's
 * selection. setSelection records the group's layer type and the types of its selected children.
 * hasSelectionChanged later compares a group against that snapshot.
 */
package de.mirorix.maps;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

public class MapSelectionListView extends ExpandableListView {

    private MapLayer       selectedLayerType;
    private Set<MapLayer> selectedLayers;

    public MapSelectionListView(Context context) {
        this(context, null, 0);
    }

    public MapSelectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The adapter registers its click listeners on this view from inside its constructor.
        MapSelectionAdapter adapter = new MapSelectionAdapter(context, this);
        setCacheColorHint(ContextCompat.getColor(context, android.R.color.transparent));
        setAdapter(adapter);
        setGroupIndicator(null);
    }

    public void setSelection(MapLayerGroup t) {
        if (t != null) {
            selectedLayerType = t.getLayerType();
            selectedLayers = new HashSet<>();
            for (int i = 0; i < t.getChildCount(); ++i) {
                MapSource l = t.getChild(i);
                if (l != null && l.isSelected()) {
                    selectedLayers.add(l.getLayerType());
                }
            }
        } else {
            // Clearing only the type is enough, because hasSelectionChanged then reports a change
            // for any group without reading the old child set.
            selectedLayerType = null;
        }
    }

    public boolean hasSelectionChanged(MapLayerGroup t) {
        // A different group type, or no snapshot at all, counts as changed. Children of the
        // avalanche report type are skipped, so toggling that layer alone never reports a change.
        if (selectedLayerType != null && t.getLayerType() == selectedLayerType) {
            for (int i = 0; i < t.getChildCount(); ++i) {
                MapSource l = t.getChild(i);
                if (l != null && l.getLayerType() != MapLayer.DUMMY_AVALANCHE_REPORT_LAYER) {
                    boolean currentlySelected = selectedLayers.contains(l.getLayerType());
                    if (l.isSelected() && ! currentlySelected ||
                        ! l.isSelected() && currentlySelected) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }
}
