package de.mirorix.activities;

import de.mirorix.views.OnActionListener;

/**
 * Reloads the basket list each time the action fires.
 */
class FavoritesReloadListener implements OnActionListener {
  final FavoritesBasketsActivity activity;

  FavoritesReloadListener(FavoritesBasketsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAction() {
    activity.reloadBaskets();
  }
}
