/*
 * Handles memo or favourites links, depending on the query type passed to the constructor. A
 * basket id in the path opens that basket's list for a result, and no id opens the baskets
 * overview.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.FavoritesBasketsActivity;
import de.mirorix.objects.TreeType;

public final class FavoritesMenuLink extends NavigationLink {

	/**
	 * construct a link to the memos or favourites pages
	 *  
	 */
	public FavoritesMenuLink(String queryType) {
		super(String.format("menu://%s", queryType));
	}

	@Override
	public Intent createIntent(final Context context,  final String menuLabel, final String effectiveUri) {
		String basketId = effectiveUri.replace("menu://memos", "").replace("menu://favourites", "").replace("/", "");
		Intent intent;
		if (basketId.length() > 0) {
			intent = new Intent(context, DetailListTabActivity.class);
			intent.putExtra("ACTIVITY_MODE", 12);
			intent.putExtra("basket_id", basketId);
			intent.putExtra("headerText", menuLabel);
			intent.putExtra("treeType", TreeType.POI.name());
			// NavigationTask sees this extra and starts the activity for a result, using this
			// value as the request code.
			intent.putExtra("ACTIVITY_RESULT_KEY", 0x1B1);
		} else {
			intent = new Intent(context, FavoritesBasketsActivity.class);
		}

		return intent;
	}
}
