package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.navigation.NavigationItem;

class FavoriteDeleteListener implements DialogActionListener {

  final FavoritesBasketsActivity activity;
  final NavigationItem item;


  FavoriteDeleteListener(FavoritesBasketsActivity activity, NavigationItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public boolean onDialogAction(final int ordinal, final DialogAction action, Intent data) {
    if (action == DialogAction.POSITIVE) {
      // Derives the basket id the same way as renaming does.
      activity.getBasketList()
          .deleteBasket(item.getUri().replace("menu://favourites/", ""));
    }

    // Reloads whichever button was pressed, so the list always matches the store.
    activity.reloadActivity();
    return true;
  }
}
