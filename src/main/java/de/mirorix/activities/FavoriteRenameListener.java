package de.mirorix.activities;

import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.TitleCallback;

class FavoriteRenameListener implements TitleCallback {

  final FavoritesBasketsActivity activity;
  final NavigationItem item;

  FavoriteRenameListener(FavoritesBasketsActivity activity, NavigationItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onTitleSet(String title) {
    this.activity.getBasketList()
        .renameBasket(this.item.getUri().replace("menu://favourites/", ""), title);
    this.activity.reloadActivity();
  }
}
