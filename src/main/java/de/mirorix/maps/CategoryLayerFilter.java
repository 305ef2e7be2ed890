/*
 * Chooses the summer or winter group by a majority vote of the given categories and, when a group
 * activates, selects the children named in the categories' map overlay lists. With null or no
 * categories the default group is null and selections are left untouched.
 */
package de.mirorix.maps;

import de.mirorix.objects.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryLayerFilter extends MapLayerInitializer {

	private List<Category> categories;

	public CategoryLayerFilter(Category category) {
		categories = new ArrayList<Category>();
		categories.add(category);
	}

	public CategoryLayerFilter(List<Category> categories) {
		this.categories = categories;
	}

	@Override
	protected void onGroupActivated(MapLayerGroup group) {
		if (group != null && categories != null && categories.size() > 0) {
			List<MapLayer> layers = new ArrayList<MapLayer>();
			for (Category category : categories) {
				layers.addAll(MapLayer.parseLayerList(category.getMapOverlays()));
			}
			for (int i = 0; i < group.getChildCount(); ++i) {
				MapSource child = group.getChild(i);
				// Downloadable children stay selected whatever the categories list.
				child.setSelected(child.isDownloadable() || layers.contains(child.getLayerType()));
			}
		}
	}

	@Override
	protected MapLayerGroup createDefaultGroup(MapLayerManager layerManager) {
		MapLayerGroup ret = null;
		if (categories != null && categories.size() > 0) {
			// Each winter category counts +1 and each other one -1: two winter and one summer give
			// 1, so winter; a tie gives summer.
			int winterDiff = 0;
			for (Category category : categories) {
				if (category.isWinter()) {
					++winterDiff;
				} else {
					--winterDiff;
				}
			}
			ret = winterDiff > 0 ? layerManager.getWinterGroup() : layerManager.getSummerGroup();
		}
		return ret;
	}
}
