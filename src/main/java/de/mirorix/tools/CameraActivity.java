package de.mirorix.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.application.Services;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.images.BitmapEncoder;

import java.io.File;
import java.util.Locale;

/**
 * An activity that wraps the system's camera and returns the URI of the taken picture.
 */
public class CameraActivity extends Activity {

  private File photoFile;
  private Uri photoUri;

  @Override
  @SuppressLint("NewApi")
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (ActivityResults.isResultOk(resultCode)) {
      // Copies to the gallery only when the setting is on and the camera actually wrote the file.
      if (Services.getPicturePreferences().isSavePicturesToGallery() && photoFile.exists()) {
        if (PermissionUtils.hasStoragePermissions(this)) {
          BitmapEncoder.saveToGallery(this, photoFile);
        } else {
          String message = String.format(Locale.getDefault(), "%s: %s. %s",
                  getString(R.string.Unter_Fotos_speichern),
                  getString(R.string.Berechtigung_erforderlich),
                  getString(R.string.Zugriff_auf_externen_Speicher_nicht_moeglich)
          );
          Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        
      }

      Intent dataIntent = new Intent();
      // setDataAndNormalize exists from API 16 on.
      if (Build.VERSION.SDK_INT >= 16) {
        dataIntent.setDataAndNormalize(photoUri);
      } else {
        dataIntent.setData(photoUri);
      }
      setResult(Activity.RESULT_OK, dataIntent);
    } else {
      setResult(Activity.RESULT_CANCELED);
    }
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      String savedPath = savedInstanceState.getString("photoFile");
      if (savedPath != null) {
        // The camera was already started before the activity was recreated; wait for its result.
        photoFile = new File(savedPath);
        photoUri = Uri.fromFile(photoFile);
        return;
      }
    }

    // Null when no external storage is available; the toast below reports this case.
    photoFile = ExternalStorageDirectories.createImageFile();
    if (photoFile != null) {
      photoUri = Uri.fromFile(photoFile);

      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // With EXTRA_OUTPUT the camera writes to photoFile, so the result carries photoUri rather
      // than the camera's returned data.
      // The camera app gets a content URI for the file (file URIs are refused from API 24 on); without
      // the app's FileProvider the file URI is passed as before.
      Uri outputUri;
      try {
        outputUri = android.support.v4.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } catch (RuntimeException e) {
        outputUri = photoUri;
      }
      intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
      // onActivityResult does not check the request code 5.
      startActivityForResult(intent, 5);
    } else {
      Toast.makeText(this, R.string.Keine_SD_Karte_gefunden_, Toast.LENGTH_LONG).show();
      finish();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (photoFile != null) {
      outState.putString("photoFile", photoFile.getAbsolutePath());
    }
  }

}
