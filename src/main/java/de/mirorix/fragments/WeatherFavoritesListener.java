/*
 * Host hooks for the favourites list: a refresh request and the deletion of a collection of
 * favourites.
 */
package de.mirorix.fragments;

import de.mirorix.objects.WeatherFavorite;

import java.util.Collection;

public interface WeatherFavoritesListener {
  void onRefreshRequested();
  void onDeleteRequested(Collection<WeatherFavorite> items);
}
