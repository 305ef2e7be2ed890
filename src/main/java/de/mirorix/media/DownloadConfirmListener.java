/*
 * Handles the answer to the download question shown by DownloadMediaActivity: a positive answer
 * starts an offline download of the given items, and any other answer closes the activity at once.
 */
package de.mirorix.media;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.saveoffline.OfflineFilesDownloadTask;
import de.mirorix.saveoffline.OfflineFileName;

class DownloadConfirmListener implements DialogActionListener {
  final DownloadMediaActivity activity;
  final OfflineFileName[] items;


  DownloadConfirmListener(DownloadMediaActivity activity, OfflineFileName[] items) {
    this.activity = activity;
    this.items = items;
  }

  @Override
  public boolean onDialogAction(int requestCode, DialogAction action, Intent intent) {
    if (action == DialogAction.POSITIVE) {
      // The activity is not finished here but only after the download completes, through
      // DownloadFinishListener.
      OfflineFilesDownloadTask task = new OfflineFilesDownloadTask(activity, true);
      task.setCompleteListener(new DownloadFinishListener(this));
      task.execute(items);
    } else {
      activity.finish();
    }
    return true;
  }

}
