/*
 * Closes the download activity once the offline download started by DownloadConfirmListener
 * reports completion, reaching the activity through that listener's field.
 */
package de.mirorix.media;

import de.mirorix.saveoffline.OnCompleteListener;

class DownloadFinishListener implements OnCompleteListener {
  final DownloadConfirmListener confirmListener;

  DownloadFinishListener(DownloadConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  @Override
  public void onComplete() {
    confirmListener.activity.finish();
  }
}
