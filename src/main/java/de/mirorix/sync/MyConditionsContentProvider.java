package de.mirorix.sync;

import de.mirorix.api.TourDataManager;
import de.mirorix.objects.BasketType;

import java.util.Collection;

/**
 * Provider of the authority de.mirorix.alpregio.Emsland.myconditionscontentprovider: the user's own
 * current conditions as stored by the conditions sync (MyConditionsSyncService) in their basket.
 */
public class MyConditionsContentProvider extends PulledContentProvider {

	@Override
	protected BasketType getBasketType() {
		return BasketType.MYCONDITIONS;
	}

	@Override
	protected Collection<String> loadIds(TourDataManager dataManager) {
		return dataManager.getFavoriteIds(getBasketType().getId());
	}
}
