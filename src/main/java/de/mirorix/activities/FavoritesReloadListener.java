/*
 * Action callback that reloads the favourites activity every time the action fires.
 */
package de.mirorix.activities;

import de.mirorix.views.ActionCallback;

class FavoritesReloadListener implements ActionCallback {
  final FavoritesBasketsActivity activity;

  FavoritesReloadListener(FavoritesBasketsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAction() {
    activity.reloadActivity();
  }
}
