/*
 * Receives BasketFilterTask's staged results: the basket list, each basket's POIs, then
 * completion.
 */
package de.mirorix.api;

import de.mirorix.objects.DetailedTourOrPoi;

public interface BasketLoadListener {

    public void onBasketLoaded(BasketEntry[] baskets);

    public void onPoisLoaded(BasketEntry basket, DetailedTourOrPoi[] pois);

    public void onFinished();
}
