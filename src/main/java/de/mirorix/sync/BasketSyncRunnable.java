/*
 * Background task started by BasketPreferences.persistBasket. It loads the objects for the
 * basket's getAddedIds() set through the owner's ApiCache.
 */
package de.mirorix.sync;

import java.util.ArrayList;

class BasketSyncRunnable implements Runnable {
  final BasketPreferences owner;
  final Basket basket;

  BasketSyncRunnable(BasketPreferences owner, Basket details) {
    this.owner = owner;
    this.basket = details;
  }

  @Override
  public void run() {
    owner.store.loadAdditionalObjects(new ArrayList<String>(basket.getAddedIds()), true);
  }
}
