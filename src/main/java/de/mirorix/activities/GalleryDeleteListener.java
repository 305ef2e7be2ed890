package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.framework.DialogButton;
import de.mirorix.framework.DialogResultListener;

class GalleryDeleteListener implements DialogResultListener {

  final GalleryActivity activity;
  final int position;


  GalleryDeleteListener(GalleryActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public boolean onDialogAction(final int aid, final DialogButton action, Intent data) {
    if (action == DialogButton.POSITIVE) {
      // For the only image, it removes index 0, empties the list and closes the gallery.
      if (activity.images.size() == 1) {
        GalleryActivity.removeImage(activity, 0);
        activity.images.clear();
        activity.finish();
      } else {
        // Otherwise it only stores the position as the pager's tag and moves to a neighbour. From
        // the last page it moves back, else forward. Example: count 5, position 4 goes to page 3.
        activity.viewPager.setTag(position);
        if (position == activity.viewPager.getAdapter().getCount() - 1) {
          activity.viewPager.setCurrentItem(position - 1, true);
        } else {
          activity.viewPager.setCurrentItem(position + 1, true);
        }
      }
    }
    return true;
  }
}
