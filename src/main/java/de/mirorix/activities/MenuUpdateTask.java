/*
 * Refreshes cached content for the main screen. When params[0] is true, only the TOPTIP tree is
 * updated, and only if it is outdated. Otherwise every outdated tree type except CONDITION is
 * updated, each dynamic menu in the navigation menu is refreshed, and geogames are updated when
 * enabled.
 */
package de.mirorix.activities;

import android.content.pm.ApplicationInfo;

import com.drasator.common.AsyncJob;

import de.mirorix.alpregio.Emsland.R;

import de.mirorix.application.AppConfig2;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;

class MenuUpdateTask extends AsyncJob {
    final MainActivity activity;

	MenuUpdateTask(MainActivity activity) {
		this.activity = activity;
	}
	
	protected Void updateRegionTree(Boolean... params) {
		// Expects at least one non-null Boolean; an empty array or a null first element fails
		// here.
		boolean isInit = params[0];
	
		if (isInit) {
			if (activity.syncManager.isOutdated(TreeType.TOPTIP)) {
				activity.syncManager.update(TreeType.TOPTIP);
			}
		} 
		else {
			for (TreeType treeType : TreeType.values()) {
                if (treeType != TreeType.CONDITION) {
					if (activity.syncManager.isOutdated(treeType)) {
						activity.syncManager.update(treeType);
					}
				}
			}
			for (NavigationItem orientationMenuItem : AppConfig2.getNavigationMenu().findAllByUriPrefix("menu://dynamicMenu/")) {
				String menuId = orientationMenuItem.getUri().replace("menu://dynamicMenu/", "");
				activity.apiService.updateDynamicMenu(menuId);
			}
			
			// The updateRegionTree call sits inside the log message, so it runs only in debuggable
			// builds or when write_log is set.
			if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || activity.getResources().getBoolean(R.bool.write_log)) { 
				DebugLog.debug(this.getClass(), "updateAndSaveRegionTree " + activity.apiService.updateRegionTree());
			}
			
			if (AppConfig2.isGeogamingEnabled()) {
				activity.apiService.updateGeoGames();
			}
		}
		return null;
	}

    @Override
    protected Object doInBackground(Object[] objects) {
        return updateRegionTree((Boolean[]) objects);
    }
}
