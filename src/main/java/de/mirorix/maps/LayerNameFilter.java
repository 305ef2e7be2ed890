/*
 * Reads layer names as MapLayer constants: the first picks the group, the rest name the children
 * to select in it when that group activates. If the first name is unknown, nothing is kept and no
 * selection is changed.
 */
package de.mirorix.maps;

import java.util.HashSet;
import java.util.Set;

public class LayerNameFilter extends MapLayerInitializer {

	private MapLayer primaryLayer;
	private Set<MapLayer> secondaryLayers;

	public LayerNameFilter(String[] layers) {
		if (layers != null && layers.length > 0) {
			primaryLayer = parseLayer(layers[0]);
			if (primaryLayer != null) {
				secondaryLayers = new HashSet<MapLayer>();
				for (int i = 1; i < layers.length; ++i) {
					MapLayer l = parseLayer(layers[i]);
					if (l != null) {
						secondaryLayers.add(l);
					}
				}
			}
		}
	}

	/**
	 * Needs the exact enum constant name; an unknown name yields null after printing the stack
	 * trace.
	 */
	private MapLayer parseLayer(String layer) {
		MapLayer ret = null;
		try {
			ret = MapLayer.valueOf(layer);
		} catch (IllegalArgumentException exc) {
			exc.printStackTrace();
		}
		return ret;
	}

	@Override
	protected void onGroupActivated(MapLayerGroup group) {
		// secondaryLayers exists whenever primaryLayer is set; with no valid secondary names the
		// group's selection is left as it is.
		if (primaryLayer != null && group.getLayerType() == primaryLayer && secondaryLayers.size() > 0) {
			for (int i = 0; i < group.getChildCount(); ++i) {
				MapSource child = group.getChild(i);
				child.setSelected(secondaryLayers.contains(child.getLayerType()));
			}
		}
	}

	@Override
	public MapLayerGroup createDefaultGroup(MapLayerManager layerManager) {
		return layerManager.getLayerByType(primaryLayer);
	}

}
