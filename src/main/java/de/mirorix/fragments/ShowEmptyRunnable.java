/*
 * Refreshes the map's tour list view when run; ContentTourListener posts it to the UI thread.
 */
package de.mirorix.fragments;

class ShowEmptyRunnable implements Runnable {

  final ContentTourListener owner;

  ShowEmptyRunnable(ContentTourListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.owner.mapFragment.getTourListView().refresh(true);
  }

}
