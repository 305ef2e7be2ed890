/*
 * Reloads the favourites activity after a title is set, but only when the basket list already
 * holds a basket with that title.
 */
package de.mirorix.activities;

import de.mirorix.views.TitleCallback;

class FavoriteNameCheckListener implements TitleCallback {
  final FavoritesBasketsActivity activity;


  FavoriteNameCheckListener(FavoritesBasketsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onTitleSet(String title) {
    if (activity.getBasketList()
        .getBasket(title) != null) {
      activity.reloadActivity();
    }
  }
}
