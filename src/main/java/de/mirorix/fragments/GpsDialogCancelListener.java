/*
 * Cancel handler for the GPS wait dialog. It dismisses the dialog and removes the fragment as a
 * coarse listener from the shared LocationTracker.
 */
package de.mirorix.fragments;

import android.content.DialogInterface;

import de.mirorix.location.LocationTracker;

class GpsDialogCancelListener implements DialogInterface.OnCancelListener {
  final LocationSelectionFragment fragment;

  GpsDialogCancelListener(LocationSelectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    dialog.dismiss();
    LocationTracker.getInstance().removeCoarseListener(fragment);
  }
}
