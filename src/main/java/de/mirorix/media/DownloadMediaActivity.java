/*
 * On creation, shows a yes/no dialog asking whether to download the additional media listed in the
 * app configuration. The answer goes to DownloadConfirmListener, which starts the download or
 * finishes the activity.
 */
package de.mirorix.media;

import android.os.Bundle;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.saveoffline.OfflineFileName;

public class DownloadMediaActivity extends BaseActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    showDownloadDialog(OfflineFileName.fromEncodedNames(AppConfig2.getAdditionalMedia()));
  }

  private void showDownloadDialog(OfflineFileName[] items) {
    // A paused earlier download gets the continue message and otherwise the start message; the
    // buttons are the same either way.
    int msgId =
        Services.getDownloadPreferences().isDownloadPaused() ? R.string.download_audio_continue_msg : R.string.download_audio_start_msg;

    showDialogWithListener(AlertDialogFragment.builder()
                                              .setMessage(msgId)
                                              .setPositiveButton(R.string.Herunterladen)
                                              .setNegativeButton(R.string.Nein), new DownloadConfirmListener(this, items));
  }
}
