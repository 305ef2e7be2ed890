package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.framework.DialogButton;
import de.mirorix.framework.DialogResultListener;
import de.mirorix.saveoffline.OfflineItem;
import de.mirorix.saveoffline.OfflineSaveCallback;
import de.mirorix.saveoffline.OfflineSaveTask;

/**
 * Saves this one item offline when the user confirms; any other button only closes the dialog.
 */
class SaveOfflineDialogListener implements DialogResultListener {

  final DetailsTabActivity activity;
  final OfflineItem item;


  SaveOfflineDialogListener(DetailsTabActivity activity, OfflineItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public boolean onDialogAction(final int aid, final DialogButton action, Intent data) {
    if (action == DialogButton.POSITIVE) {
      // A new task replaces any task the activity already holds, and only success is reported
      // back.
      activity.offlineTask = new OfflineSaveTask(activity, false);
      activity.offlineTask.setCallback(new OfflineSaveCallback() {
        @Override
        public void onSuccess() {
          activity.onSavedOffline();
        }
      });
      activity.offlineTask.saveItems(new OfflineItem[] {item});
    }
    // The action counts as handled whichever button was pressed.
    return true;
  }
}
