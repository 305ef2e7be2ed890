/*
 * Runs the tool screens under Robolectric, with shadow sensors and simulated GPS fixes. The
 * altimeter takes its value from a fix with altitude, and the slope angle and compass screens read
 * repeated accelerometer and magnetic events. The emergency screen dials and posts a notification,
 * and the report and send-mail forms hand their text to mail intents. The helper send feeds sensor
 * events, fix feeds locations, and findText walks a view tree for a displayed value. A step run
 * before each test resets the location tracker singleton, so each test's fixes reach a tracker of
 * its own application.
 */
package de.mirorix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.alpregio.Emsland.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Compass, altimeter and slope angle from the sensors and GPS; emergency call; the report and mail forms. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /** each test is a fresh start of the app: the location tracker belongs to this test's application */
    @org.junit.Before
    public void freshLocationTracker() {
        // Nulling the static instance field makes the tracker be created again for this test's
        // application. Otherwise it would keep an earlier test's context and last fix.
        ReflectionHelpers.setStaticField(de.mirorix.location.LocationTracker.class, "instance", null);
    }

    /**
     * Builds one event for the default sensor of that type, stamped with the current
     * elapsed-realtime clock, and delivers it to every listener on the shadow manager. The sensor
     * must have been added first, because getDefaultSensor returns null for a missing type.
     */
    static void send(SensorManager sm, int type, float x, float y, float z) {
        SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(type))
                .setValues(new float[] {x, y, z})
                .setTimestamp(android.os.SystemClock.elapsedRealtimeNanos())
                .build();
        Shadows.shadowOf(sm).sendSensorEventToListeners(event);
    }

    /**
     * Advances the shadow clock 5 s so that successive fixes have increasing times, then simulates
     * a 5 m fix with the given altitude and idles the looper to deliver it. A null altitude gives
     * a fix without altitude.
     */
    static void fix(Application app, double lat, double lon, Double altitude) {
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(5));
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(AppOnPhone.fix(lat, lon, 5, altitude));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text ends with the
     * suffix. A view is checked before its children, and null means nothing matched.
     */
    static TextView findText(View view, String suffix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(suffix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), suffix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void compassAltimeterAndSlopeAngle() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered before any screen starts, so the screens find them when they
        // look up default sensors.
        Shadows.shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Shadows.shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

        // altimeter: the refresh button waits for a GPS fix with altitude
        AltimeterActivity altimeter = Robolectric.buildActivity(AltimeterActivity.class).setup().get();
        // The click only arms the refresh and the value is taken from the next fix, so the click
        // must come before fix.
        altimeter.findViewById(R.id.refresh_altitude_button).performClick();
        fix(app, 52.85, 7.54, 612.4);
        AltitudeView altitude = altimeter.findViewById(R.id.altitude_view);
        // The fix's 612.4 shows up as 612 in the view's altitudeValue field.
        assertEquals(612L, (long) ReflectionHelpers.getField(altitude, "altitudeValue"));
        // a fix without altitude keeps the last reading
        altimeter.findViewById(R.id.refresh_altitude_button).performClick();
        fix(app, 52.85, 7.54, null);
        // A null altitude leaves altitudeValue at the earlier 612.
        assertEquals(612L, (long) ReflectionHelpers.getField(altitude, "altitudeValue"));

        // slope angle: the phone's long edge laid on a 30 degree slope
        SlopeAngleActivity slope = Robolectric.buildActivity(SlopeAngleActivity.class).setup().get();
        for (int i = 0; i < 40; i++) {
            // Gravity is split as 9.81·cos 30° ≈ 8.50 on x and 9.81·sin 30° ≈ 4.905 on y, with 0
            // on z, for a phone standing tilted 30 degrees. Forty identical events are sent before
            // the looper runs.
            send(sm, Sensor.TYPE_ACCELEROMETER, 9.81f * (float) Math.cos(Math.toRadians(30)), 9.81f * (float) Math.sin(Math.toRadians(30)), 0f);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, slope.findViewById(R.id.no_accurateness_text).getVisibility());
        SlopeAngleView angle = slope.findViewById(R.id.slope_angle_view);
        int shown = ReflectionHelpers.getField(angle, "displayedAngle");
        // A tolerance of one degree on the displayedAngle field.
        assertEquals(30, shown, 1);

        // compass where the last fix was (declination there 3.7 degrees east): lying flat, the top edge towards
        // magnetic north
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // An accelerometer reading of (0, 0, 9.81) means the phone lies flat face up. The magnetic
        // vector (0, 20, -40) has its horizontal part along +y, the top edge, so the magnetic
        // heading is 0 and only the declination is left. Idling after each pair makes every update
        // get processed.
        for (int i = 0; i < 40; i++) {
            send(sm, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
            send(sm, Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
            ShadowLooper.idleMainLooper();
        }
        // The reading is found by its trailing degree sign anywhere in compass_layer.
        TextView degrees = findText(compass.findViewById(R.id.compass_layer), "\u00B0");
        assertNotNull(degrees);
        // 3.7 degrees east shows as 4°, so the displayed heading is rounded to whole degrees.
        assertEquals("4\u00B0", degrees.getText().toString());
    }

    @Test
    public void emergencyCallReportMailAndCamera() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix comes before the screens start, so they find a known position with a 37 m
        // altitude.
        fix(app, 52.8469, 7.5326, 37.0);

        // emergency call: the dialer with the number, and the service's notification with the position
        EmergencyCallActivity emergency = Robolectric.buildActivity(EmergencyCallActivity.class).setup().get();
        emergency.findViewById(R.id.emergencyCallButton01).performClick();
        Intent dial = Shadows.shadowOf(emergency).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The button starts ACTION_DIAL with the tel: URI of R.string.emergency_number, so the
        // dialer opens with the number but no call is placed.
        assertEquals(Uri.parse("tel:" + app.getString(R.string.emergency_number)), dial.getData());
        ShadowLooper.idleMainLooper(); // the phone runs the service the screen started
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 505 must be posted once the looper has let the started service run.
        assertNotNull(Shadows.shadowOf(nm).getNotification(505));

        // shortcomings report: the form's text and the position go to the mail app
        Intent reportIntent = new Intent(app, ShortcomingsDetectiveActivity.class).putExtra("headerText", "Report");
        ShortcomingsDetectiveActivity report = Robolectric.buildActivity(ShortcomingsDetectiveActivity.class, reportIntent).setup().get();
        report.onBack();
        ShadowLooper.idleMainLooper();
        ArrayList<View> edits = new ArrayList<>();
        // Collects the views whose text contains the R.string.Nachricht_senden_via label. The
        // first of them is clicked once the message has been typed.
        report.getWindow().getDecorView().findViewsWithText(edits, app.getString(R.string.Nachricht_senden_via), View.FIND_VIEWS_WITH_TEXT);
        EditText message = AppOnPhone.find(report.getWindow().getDecorView(), EditText.class);
        message.setText("Wegweiser am Schloss fehlt");
        edits.get(0).performClick();
        Intent chooser = Shadows.shadowOf(report).getNextStartedActivity();
        // The started intent is a chooser, and the mail intent is wrapped in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must contain the typed message and the earlier fix as latitude,longitude. The
        // text itself is the assertion's failure message.
        assertTrue(text, text.contains("Wegweiser am Schloss fehlt") && text.contains("52.8469,7.5326"));

        // send-mail form: the mail app gets recipient, subject and the filled template
        Intent form = new Intent(app, SendMailActivity.class)
                .putExtra("assetPath", "AdditionalMedia/en.lproj/geogame_sendmail.html")
                .putExtra("recipient", R.string.geogame_email_address)
                .putExtra("subject", "Raffle")
                .putExtra("text_template", "Hello");
        // The recipient extra is a string resource id, not the text of an address.
        SendMailActivity sendMail = Robolectric.buildActivity(SendMailActivity.class, form).setup().get();
        Intent fields = new Intent();
        fields.putExtra("email", "walker@example.org");
        // deliver hands over the form's fields as extras, and email is the only field set here.
        sendMail.deliver(fields);
        Intent sendTo = null;
        // The mail intent is started asynchronously, so the loop idles and checks up to 100 times
        // with 20 ms sleeps, about 2 s.
        for (int i = 0; i < 100 && sendTo == null; i++) {
            ShadowLooper.idleMainLooper();
            sendTo = Shadows.shadowOf(sendMail).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(sendTo);
        // ACTION_SENDTO carries the subject that was passed in the form intent.
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        assertEquals("Raffle", sendTo.getStringExtra(Intent.EXTRA_SUBJECT));

    }
}
