/*
 * Static helpers over one shared FavoriteManager that getBasketStore creates lazily and every
 * other method goes through. buildMenuTree turns the visible baskets into numbered menu entries.
 * addToCommunity runs a community action or an offline removal for each object, then adds the
 * objects to every basket. The remaining methods add to, remove from or move between baskets by
 * id.
 */
package de.mirorix.api;

import android.app.Activity;
import android.content.Context;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.bundles.MenuTree;
import de.mirorix.community.CommunityActions;
import de.mirorix.community.CommunityCallback;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.TourOrPoi;

import java.util.List;

public final class BasketHelper {
	
	private static FavoriteManager basketStore;

	/**
	 * The first caller's context creates the store; later calls return the same instance and
	 * ignore the context they pass.
	 */
	public static FavoriteManager getBasketStore(final Context context) {
		if(basketStore == null) {
			basketStore = new FavoriteManager(context);
		}
		return basketStore;
	}
	
	// sets up the menu tree in favoriteManager order
	public static MenuTree buildMenuTree(final Context c, final String exclude) {
		// Entries are numbered 1, 2, 3 in store order, counting only baskets that pass the filter
		// below; the root uses 0 and the optional new-list entry uses -1.
		int order = 1;
		MenuTree result = new MenuTree(null, 0);
		for (BasketEntry entry: getBasketStore(c).getVisibleFavoriteBaskets()) {
			final String key = entry.getBasketId();
			// Skips the excluded id and the RECENT, OWNTOURS, MYCOMMENTS and MYCONDITIONS baskets;
			// a null exclude excludes nothing.
			if (!key.equals(exclude) && !entry.isBasketType(BasketType.RECENT) && !entry.isBasketType(BasketType.OWNTOURS) &&	
					!entry.isBasketType(BasketType.MYCOMMENTS) &&	!entry.isBasketType(BasketType.MYCONDITIONS)) { 
				MenuTree menuEntry = new MenuTree(entry.getDisplayName(), key, order);
				result.addChild(menuEntry);
				order++;
			}
		}
		if (AppConfig2.canManageBaskets())
			result.addChild(new MenuTree(c.getString(R.string.Neue_Liste) + " ...", -1));
		return result;
	}
	
	private static CommunityCallback createCommunityCallback(final int objectCount, final ResultCallback callback) {
		CommunityCallback communityCallback = new CountingCallback(objectCount, callback);		
		return communityCallback;
	}

	public static void addToCommunity(final Activity activity,
			final List<TourOrPoi> objects, final ResultCallback callback) {
		
		// One callback, sized to the whole list, is shared by all objects; tracks and planned
		// objects report success at once, conditions and tours through their community action.
		CommunityCallback communityCallback = createCommunityCallback(objects.size(), callback);
				
		FavoriteManager basketStore = BasketHelper.getBasketStore(activity);
		for(TourOrPoi tourOrPoi : objects) {
			switch(tourOrPoi.getType()) {
				case TRACK:
				case PLANNED:
					basketStore.removeOfflinePoi(tourOrPoi);
					communityCallback.onSuccess();
					break;
				case CONDITION:
					CommunityActions.deleteCondition(tourOrPoi.getId(), activity, communityCallback);
					break;
				case TOUR:
					CommunityActions.deleteTour(tourOrPoi, activity, communityCallback);
					break;
			}
		}
		// Runs right after the loop, without waiting for the community actions to report back.
		basketStore.addToBaskets(objects, basketStore.getAllBaskets());
				
	}
		
	public static void addToBasket(final Context context,	final List<TourOrPoi> objects, final String targetBasketId) {
		BasketHelper.getBasketStore(context).addToBasket(objects, targetBasketId);
	}
	
	public static void addToBasketWithCallback(Context context, List<TourOrPoi> objects, String targetBasketId, ResultCallback callback) {
		boolean add = BasketHelper.getBasketStore(context).removeFromBasket(objects, targetBasketId);
		if(callback != null) {
			if(add) {
				callback.onSuccess();
			} else {
				callback.onFailure(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);				
			}
		}
	}

	public static boolean moveToBasket(final Context context,	final List<TourOrPoi> objects, final String sourceBasketId, final String targetBasketId) {
		FavoriteManager basketStore = BasketHelper.getBasketStore(context);
		// Adds before removing; the returned flag is only the removal's result.
		basketStore.addToBasket(objects, targetBasketId);
		return basketStore.removeFromBasket(objects, sourceBasketId);
	}
	
}
