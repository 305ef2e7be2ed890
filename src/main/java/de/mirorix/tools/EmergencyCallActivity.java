/*
 * Shows how to call the emergency number together with the current position as text. The position
 * is taken from LocationTracker when one is known. Otherwise a progress dialog waits for a single
 * fine location update, after which the listener removes itself. Dialing, from the button or from
 * dialog 4 opened through the notification, opens the dialer and starts EmergencyCallService with
 * the location text. The dialog's negative button sends the service its STOP action.
 */
package de.mirorix.tools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.PlaybackState;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.location.CoordinateFormatter;
import de.mirorix.location.LocationObserver;
import de.mirorix.location.LocationTracker;

/**
 * Zeigt eine Anleitung die Notrufnummer anzurufen
 */
public class EmergencyCallActivity extends SingleFragmentActivity implements LocationObserver {

    /**
     * Exists only when GPS is enabled but no location was known at creation.
     */
    private ProgressDialog gpsDialog;
    /**
     * Null until a location is known; dialEmergencyNumber does nothing until then.
     */
    private String locationText;
    private TextView locationView;
    private String emergencyNumber;

    private void startCallService(String text) {
        final Intent intent = new Intent(this, EmergencyCallService.class);
        intent.putExtra("extra_location_string", text);
        startService(intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call itself;
     * the service then posts the location notification.
     */
    final void dialEmergencyNumber() {
        if(locationText!=null) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + emergencyNumber)));
            startCallService(locationText);
        }
    }

    /**
     * The stop request goes through startService, and the service reacts to the STOP value.
     */
    private void stopCallService() {
        final Intent intent = new Intent(this, EmergencyCallService.class);
        intent.putExtra("intent_extra_notification_action", PlaybackState.STOP);
        startService(intent);
    }

    @Override
    public void onAccurateLocation(Location location) {

    }

    @Override
    public void onLocationUpdate(Location location) {

        // Reads the tracker's current location rather than the parameter, then removes itself so
        // only the first update is used.
        locationText = CoordinateFormatter.formatLocation(LocationTracker.getInstance().getLocation());
        locationView.setText(locationText);

        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
        }

        LocationTracker.getInstance().removeFineListener(this);
    }

    @Override
    public boolean onDialogAction(int dialogId, DialogAction action, Intent extra) {
        boolean handled = true;

        switch (dialogId) {
            case 4:
                if(action==DialogAction.POSITIVE) {
                    dialEmergencyNumber();
                }
                else if(action==DialogAction.NEGATIVE){
                    stopCallService();
                }
                break;
            default:
                handled = super.onDialogAction(dialogId, action, extra);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.emergencycall);
        setToolbarTitle(R.string.Notruf);

        // "openNotification" is set by the service's notification intent, so returning through it
        // asks whether to dial.
        if(getIntent()!=null && getIntent().hasExtra("openNotification")) {
            showCustomDialog(4, AlertDialogFragment.builder().setMessage(R.string.Sie_werden_sofort_mit_einer_Notrufzentrale_verbunden).setPositiveButton(R.string.Notruf_wählen).setNegativeButton(R.string.Abbrechen));
        }

        TextView txtView = (TextView) findViewById(R.id.emergencyCallMessage01);

        locationView = (TextView) findViewById(R.id.emergencyCallLocation);

        Button btn = (Button) findViewById(R.id.emergencyCallButton01);
        btn.setOnClickListener(new EmergencyCallClickListener(this));

        emergencyNumber = getString(R.string.emergency_number);
        // The number from resources is appended in parentheses to the message text.
        txtView.append(" ( " + Html.fromHtml("&#x260E") + " " + emergencyNumber + " )");

        // location detection
        final LocationTracker tracker = LocationTracker.getInstance();
        // Three cases: a known location is shown at once, enabled GPS waits with a dialog, and
        // disabled GPS shows a toast and a placeholder text.
        if (tracker.hasLocation()) {
            locationText = CoordinateFormatter.formatLocation(tracker.getLocation());
            locationView.setText(locationText);
        } else if (tracker.isGpsEnabled()) {
            gpsDialog = ProgressDialog.show(this, "", getString(R.string._GPS_wird_abgefragt___), true, true);
            tracker.addFineListener(this);
            locationView.setText(" ... ");
        } else {
            Toast.makeText(getApplicationContext(), R.string.GPS_ist_deaktiviert__Bitte_aktivieren_Sie_GPS_fuer_eine_exakte_Positionsbestimmung_, Toast.LENGTH_LONG).show();
            locationView.setText(R.string.Kein_GPS_Signal);
        }
    }

    @Override
    public void onDestroy() {
        LocationTracker.getInstance().removeCoarseListener(this);
        super.onDestroy();
    }

}
