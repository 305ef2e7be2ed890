package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.api.ApiCache;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DynamicMenu;
import de.mirorix.objects.TreeType;

public final class DynamicMenuLink extends NavigationLink {

	public DynamicMenuLink() {
		super("menu://dynamicMenu");
	}

	@Override
	public Intent createIntent(final Context context, final String menuLabel, final String effectiveUri) {
		Intent intent = null;
		// The id is whatever remains after the prefix is removed.
		String dynMenuId = effectiveUri.replace("menu://dynamicMenu/", "");
		ApiCache apiCache = ApiCache.getInstance(MyApplication.getAppContext());
		DynamicMenu dynMenu = apiCache.getDynamicMenu(dynMenuId);
		if (dynMenu != null) {
			NavigationItem navMenu = dynMenu.getNavigationItem();
			if (navMenu != null) {
				if (navMenu.isSubmenu()) {
					intent = new Intent(context, SubmenuNavigationActivity.class);
					intent.putExtra("headerText", menuLabel);
					intent.putExtra("treeType", TreeType.POI.name());
					intent.putExtra("navigationMenu", navMenu);
					// The source id and region id extras are added only when the URI carries them,
					// so the receiving screen must cope with their absence.
					String[] sourceIds = UriParams.getSourceIds(effectiveUri);
					if (sourceIds != null) {
						intent.putExtra("source_ids", sourceIds);						
					}
					String[] regions = UriParams.getRegionIds(effectiveUri);
					if (regions != null) {
						intent.putExtra("regions", regions);						
					}					
				} else {
					// A plain item gets the intent of whichever link matches its URI, which may
					// itself be null.
					intent = NavigationRouter.intentForUri(context, navMenu.getUri(), navMenu.getTitle());
				}
			}
		}
		return intent;
	}

}
