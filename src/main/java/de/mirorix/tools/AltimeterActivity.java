/*
 * Shows the device altitude as a marker on a scale. onCreate gives the scale and the marker one
 * shared DisplayInfo, starts an AltitudeTracker and calls refreshAltitude. refreshAltitude draws
 * any altitude that is already known, shows a cancellable progress dialog and registers this
 * activity as a listener. Each listener callback, a cancel of the dialog and onDestroy all go
 * through stopUpdates, which dismisses the dialog and unregisters the listener. The refresh button
 * runs the same cycle again.
 */
package de.mirorix.tools;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.DisplayInfo;
import de.mirorix.util.LayoutUtils;

/**
 * The altimeter. <br/>
 * takes the altitude, reported by the current gps-fix, and initializes an animated scale accordingly.
 */
public class AltimeterActivity extends SingleFragmentActivity implements DialogInterface.OnCancelListener, View.OnClickListener, ActivityTimerListener {

  /**
   * The moving marker; each new value animates it from its last position.
   */
  private AltitudeView altitudeView;

  private ProgressDialog progressDialog;

  /**
   * Started once in onCreate and stopped only in onDestroy.
   */
  private AltitudeTracker altitudeProvider;

  private void refreshAltitude() {
    long altitude = altitudeProvider.getAltitude();
    // -12000 means no altitude is known
    if (altitude != -12000L) {
      altitudeView.setAltitudeValue(altitude);
    }

    // The dialog stays up until a callback or a cancel reaches stopUpdates.
    progressDialog.show();
    altitudeProvider.addListener(this);
  }

  private void stopUpdates() {
    progressDialog.dismiss();
    altitudeProvider.removeListener(this);
  }

  // interface ActivityTimerListener

  public void onTimeChanged(long timeValue) {
    // stopUpdates runs first, so a received value ends the waiting cycle, and the value is then
    // drawn as the altitude.
    stopUpdates();
    altitudeView.setAltitudeValue(timeValue);
  }

  public void clearRoute() {
    // Stops waiting and shows a hint instead of a value, so the marker keeps its last position.
    stopUpdates();
    Toast hint = Toast.makeText(getApplicationContext(), R.string.GPS_ist_deaktiviert__Bitte_aktivieren_Sie_GPS_fuer_eine_exakte_Positionsbestimmung_,
            Toast.LENGTH_LONG);
    hint.setGravity(4, 0, 0);
    hint.show();
  }

  public void onAltitudeMissing() {
    // Same as clearRoute, but with a message saying the fix carries no altitude.
    stopUpdates();
    Toast hint = Toast.makeText(getApplicationContext(), R.string.Die_GPS_Koordinate_enthaelt_keine_Hoehe, Toast.LENGTH_LONG);
    hint.setGravity(4, 0, 0);
    hint.show();
  }

  // interface OnCancelListener
  public void onCancel(DialogInterface arg0) {
    stopUpdates();
  }

  @Override
  public void onClick(View v) {
    // there's only one button
    refreshAltitude();
  }

  // life cycle
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.altimeter_activity);
    setToolbarTitle(R.string.Hoehenmesser);

    ImageHelper.displayImageForScreen(this, (ImageView) findViewById(R.id.altimeter_background), R.drawable.tools_hoehenmesser);

    AltitudeScaleView scale = (AltitudeScaleView) findViewById(R.id.altitude_scale_view);
    altitudeView = (AltitudeView) findViewById(R.id.altitude_view);

    // Scale and marker share one instance, so both map an altitude to the same y position.
    DisplayInfo altitudeScale = LayoutUtils.getDisplayInfo(this);
    scale.setDisplay(altitudeScale);
    altitudeView.setDisplay(altitudeScale);

    ((Button) findViewById(R.id.refresh_altitude_button)).setOnClickListener(this);

    progressDialog = new ProgressDialog(this);
    progressDialog.setTitle("");
    progressDialog.setMessage(getString(R.string._GPS_wird_abgefragt___));
    progressDialog.setIndeterminate(true);
    // Cancelling the dialog, for example with the back key, reaches onCancel and stops listening.
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(this);
    altitudeProvider = new AltitudeTracker();
    altitudeProvider.start();

    refreshAltitude();
  }


  @Override
  public void onDestroy() {
    // Closes the dialog, unregisters the listener and stops the tracker while the activity is still valid.
    stopUpdates();
    // The tracker is stopped after the listener is removed, and before super.onDestroy.
    altitudeProvider.stop();
    super.onDestroy();
  }
}
