package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.framework.DialogButton;
import de.mirorix.framework.DialogResultListener;
import de.mirorix.navigation.NavigationItem;

class FavoriteDeleteListener implements DialogResultListener {

  final FavoritesBasketsActivity activity;
  final NavigationItem item;


  FavoriteDeleteListener(FavoritesBasketsActivity activity, NavigationItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public boolean onDialogAction(final int ordinal, final DialogButton action, Intent data) {
    if (action == DialogButton.POSITIVE) {
      // Derives the basket id the same way as renaming does.
      activity.getBasketManager()
          .deleteBasket(item.getUri().replace("menu://favourites/", ""));
    }

    // Reloads whichever button was pressed, so the list always matches the store.
    activity.reloadBaskets();
    return true;
  }
}
