package de.mirorix.activities;

import de.mirorix.views.TitleInputListener;

class FavoriteNameCheckListener implements TitleInputListener {
  final FavoritesBasketsActivity activity;


  FavoriteNameCheckListener(FavoritesBasketsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onTitleSet(String title) {
    // A null result means no basket was created, so no callback fires.
    if (activity.getBasketManager()
        .createBasket(title) != null) {
      activity.onBasketCreated();
    }
  }
}
