/*
 * On a routing update, hands the tab activity's current detailed item and the stored menu tree to
 * the POI menu actions, which run the chosen entry.
 */
package de.mirorix.activities;

import de.mirorix.bundles.MenuTree;
import de.mirorix.routing.RoutingUpdateListener;
import de.mirorix.util.PoiMenuActions;

class TourMenuCallback implements RoutingUpdateListener {
    final TourPlanningTabActivity tabActivity;
	final MenuTree menuTree;
	
	TourMenuCallback(final TourPlanningTabActivity mThis, final MenuTree menuTree) {
        tabActivity = mThis;
		this.menuTree = menuTree;
	}

	@Override
	public void update() {
		PoiMenuActions.handleMenuItem(tabActivity, tabActivity.detailedTourOrPoi, menuTree);
	}
}
