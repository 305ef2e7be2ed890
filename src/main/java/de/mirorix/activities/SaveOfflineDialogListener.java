/*
 * On a positive answer to the save-offline dialog, starts a download of the single given file and
 * keeps the task on the details activity. When the download reports success, the activity plays
 * its audio or video. Other answers do nothing, and every answer is reported as handled.
 */
package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.saveoffline.OfflineFilesDownloadTask;
import de.mirorix.saveoffline.OfflineFileName;
import de.mirorix.saveoffline.OnSuccessListener;

class SaveOfflineDialogListener implements DialogActionListener {

  final DetailsTabActivity activity;
  final OfflineFileName item;


  SaveOfflineDialogListener(DetailsTabActivity activity, OfflineFileName item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public boolean onDialogAction(final int aid, final DialogAction action, Intent data) {
    if (action == DialogAction.POSITIVE) {
      activity.offlineTask = new OfflineFilesDownloadTask(activity, false);
      activity.offlineTask.setSuccessListener(new OnSuccessListener() {
        @Override
        public void onSuccess() {
          activity.playAudioOrVideo();
        }
      });
      activity.offlineTask.execute(new OfflineFileName[] {item});
    }
    return true;
  }
}
