package de.mirorix.activities;

import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.TitleInputListener;

class FavoriteRenameListener implements TitleInputListener {

  final FavoritesBasketsActivity activity;
  final NavigationItem item;

  FavoriteRenameListener(FavoritesBasketsActivity activity, NavigationItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void onTitleSet(String title) {
    this.activity.getBasketManager()
        .renameBasket(this.item.getUri().replace("menu://favourites/", ""), title);
    this.activity.reloadBaskets();
  }
}
