/*
 * Reloads the map fragment's tour list view when run; MapFragment posts it to its view.
 */
package de.mirorix.fragments;

class ReloadRunnable implements Runnable {

  final MapFragment owner;

  ReloadRunnable(MapFragment owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.getTourListView().reloadItems();
  }

}
