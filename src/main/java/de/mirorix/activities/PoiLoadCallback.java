/*
 * Takes a loaded tour or POI and hands it, with the menu tree this callback was built with, to the
 * POI menu action handler. A result that arrives after the activity is no longer active is
 * dropped, and an empty result does nothing.
 */
package de.mirorix.activities;

import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.ResultCallback;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.PoiMenuActions;

class PoiLoadCallback implements ResultCallback<DetailedTourOrPoi> {

    final DetailsTabActivity activity;
    final MenuTree menuTree;

    PoiLoadCallback(DetailsTabActivity activity, MenuTree menuTree) {

        this.activity = activity;
        this.menuTree = menuTree;
    }

    @Override
    public void onResult(DetailedTourOrPoi result) {
        if (this.activity.isActive()) {
            PoiMenuActions.handleMenuItem(this.activity,
                    result, menuTree);
        }
    }

    @Override
    public void onNoResult() {
    }
}
