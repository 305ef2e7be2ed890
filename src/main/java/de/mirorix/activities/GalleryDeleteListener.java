/*
 * Handles a gallery delete confirmation for one pager position. On a positive answer with only one
 * item left, it removes that item and finishes the activity. Otherwise it tags the pager with the
 * position and scrolls to a neighbouring page.
 */
package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

class GalleryDeleteListener implements DialogActionListener {

  final GalleryActivity activity;
  final int position;


  GalleryDeleteListener(GalleryActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public boolean onDialogAction(final int aid, final DialogAction action, Intent data) {
    if (action == DialogAction.POSITIVE) {
      if (activity.items.size() == 1) {
        activity.removeItemAndFinish(0);
        activity.items.clear();
        activity.finish();
      } else {
        activity.pager.setTag(position);
        // The last page moves back one and any other page moves forward; with 4 pages, position 3
        // goes to 2 and position 1 goes to 2.
        if (position == activity.pager.getAdapter().getCount() - 1) {
          activity.pager.setCurrentItem(position - 1, true);
        } else {
          activity.pager.setCurrentItem(position + 1, true);
        }
      }
    }
    return true;
  }
}
