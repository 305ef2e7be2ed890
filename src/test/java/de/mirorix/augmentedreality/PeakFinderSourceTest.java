package de.mirorix.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import device.Phone;

/** The peak finder (bundled peak database, camera, sensors, GPS, mountain map) and the tours/POIs mode. */
@RunWith(RobolectricTestRunner.class)
public class PeakFinderSourceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    /** the phone's accelerometer, magnetometer and back camera; nothing left from an earlier AR screen */
    @Before
    public void device() {
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        DeviceOrientation.release();
    }

    private void send(int type, double x, double y, double z) {
        SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type))
                .setValues(new float[] {(float) x, (float) y, (float) z}).setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).build();
        Shadows.shadowOf(sensors).sendSensorEventToListeners(event);
    }

    /** Holds the phone upright, its camera towards this bearing (field 20 µT north, 40 µT down), for a second. */
    private void face(double bearing) {
        double b = Math.toRadians(bearing);
        for (int i = 0; i < 20; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            send(Sensor.TYPE_ACCELEROMETER, 0, 9.81, 0);
            send(Sensor.TYPE_MAGNETIC_FIELD, -20 * Math.sin(b), -40, -20 * Math.cos(b));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lays the phone flat, screen up (the camera looks at the ground), for more than half a second (wall clock). */
    private void layFlat() {
        for (int i = 0; i < 20; i++) {
            send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81);
            send(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
        }
        sleepUntil(System.currentTimeMillis() + 510);
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81);
        ShadowLooper.idleMainLooper();
    }

    private static void sleepUntil(long wallClockMillis) {
        try {
            Thread.sleep(Math.max(0, wallClockMillis - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fix(Phone phone, double lat, double lon, Double altitude) {
        // the app takes one GPS fix per 500 ms of the wall clock (counted from the last one it saw)
        Object throttle = ReflectionHelpers.getField(de.mirorix.location.LocationTracker.getInstance(), "locationStrategy");
        sleepUntil((long) ReflectionHelpers.getField(throttle, "lastFixMillis") + 510);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(AppOnPhone.fix(lat, lon, 5, altitude));
        phone.settle();
    }

    /** Draws the camera overlay as the screen does and returns the points it shows. */
    private static List<ArPoint> shown(OverlayView overlay) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        overlay.draw(canvas);
        List<ArPoint> shown = new ArrayList<>();
        for (ArPoint p : DeviceOrientation.getPoints()) {
            if (p.isInRange() && p.isOnScreen()) {
                shown.add(p);
            }
        }
        return shown;
    }

    private static List<String> names(List<ArPoint> points) {
        List<String> names = new ArrayList<>();
        for (ArPoint p : points) {
            names.add(p.getName());
        }
        return names;
    }

    /** A finger on the point's label, at its place on the screen. */
    private static void tap(Phone phone, OverlayView overlay, ArPoint point) {
        float[] at = new float[3];
        point.getScreenVector().get(at);
        int[] window = new int[2];
        overlay.getLocationInWindow(window);
        phone.tap(Math.round(window[0] + at[0]) + " " + Math.round(window[1] + at[1] - 5));
    }

    private static Fragment shownFragment(AugmentedReality ar) {
        return ar.getSupportFragmentManager().findFragmentById(R.id.augmented_reality_fragmentcontainer);
    }

    @Test
    public void peaksAroundOsnabrueckComeFromTheBundledDatabase() {
        Location viewer = new Location(LocationManager.GPS_PROVIDER);
        viewer.setLatitude(52.2799);
        viewer.setLongitude(8.0472);
        viewer.setAltitude(70);
        DeviceOrientation.setLocation(viewer);

        List<ArPoint> peaks = new PeakFinderSource(RuntimeEnvironment.getApplication()).getPois();
        assertNotNull(peaks);
        List<String> names = new ArrayList<>();
        for (ArPoint peak : peaks) {
            names.add(peak.getName());
        }
        // the Teutoburg Forest is in range, the Alps are not
        assertTrue(names.toString(), names.toString().contains("Dörenberg"));
        assertTrue(names.toString(), !names.toString().contains("Zugspitze"));
    }

    /** Tools > peak finder: camera preview, GPS, the peak the camera faces, the range slider, a tapped peak on the map. */
    @Test
    public void peakFinderFromTheToolsMenu() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Tools");
        phone.tap("Gipfelfinder");
        AugmentedReality ar = AppOnPhone.top(phone, AugmentedReality.class);
        // the camera preview starts when the phone gives the preview its surface
        Camera camera = ReflectionHelpers.getStaticField(CameraPreview.class, "camera");
        assertTrue(Shadows.shadowOf(camera).isPreviewing());

        // a fix without altitude is no use for elevation angles: the screen keeps waiting
        fix(phone, 52.2799, 8.0472, null);
        assertTrue(phone.texts().contains("GPS wird abgefragt"));
        assertTrue(DeviceOrientation.getPoints().isEmpty());
        fix(phone, 52.2799, 8.0472, 70.0);
        assertTrue(phone.texts().toString(), phone.texts().contains("70 m") && !phone.texts().contains("GPS wird abgefragt"));

        // facing south the Dörenberg (13.7 km), facing south-east the Hermannsdenkmal (68 km)
        OverlayView overlay = AppOnPhone.find(ar.getWindow().getDecorView(), OverlayView.class);
        face(127);
        assertEquals("[Hermannsdenkmal (Grotenburg) (386 m)]", names(shown(overlay)).toString());
        face(180);
        List<ArPoint> south = shown(overlay);
        assertEquals("[Dörenberg (331 m)]", names(south).toString());
        assertEquals(13700, south.get(0).getDistance(), 100);
        // the range slider at 50 km leaves the Hermannsdenkmal out even when facing it
        AppOnPhone.find(overlay.getRootView(), SeekBar.class).setProgress(45);
        assertTrue(phone.texts().contains("50 km"));
        face(127);
        assertEquals("[]", names(shown(overlay)).toString());

        // a tapped peak opens the map with all peaks; its panel shows height, distance and position
        face(180);
        tap(phone, overlay, shown(overlay).get(0));
        MountainMapFragment map = (MountainMapFragment) shownFragment(ar);
        assertTrue(phone.texts().toString(), phone.texts().containsAll(List.of("331 m", "13.7 km", "52° 9' 28\" N", "8° 4' 14\" O")));
        GoogleMap googleMap = ((SupportMapFragment) map.getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();
        List<String> titles = new ArrayList<>();
        for (Marker m : googleMap.getMarkers()) {
            titles.add(m.getTitle());
        }
        assertEquals(names(DeviceOrientation.getPoints()), titles);
        phone.tap("Hermannsdenkmal (Grotenburg) (386 m)");
        assertTrue(phone.texts().toString(), phone.texts().containsAll(List.of("386 m", "68.0 km")));
        // back: the camera view again, the range as it was set
        phone.back();
        assertTrue(shownFragment(ar) instanceof VisibilityFragment);
        assertTrue(phone.texts().toString(), phone.texts().contains("50 km"));
        phone.close();
    }

    /** Cancelling the wait for GPS closes the screen; tilting the phone down shows the map; moving on brings new peaks. */
    @Test
    public void tiltForTheMapAndMoveOn() {
        AppOnPhone.freshProcess();
        Phone phone = new Phone();
        Intent peakFinder = new Intent(app, AugmentedReality.class);
        AugmentedReality waiting = (AugmentedReality) phone.start(peakFinder);
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(waiting.isFinishing());

        AugmentedReality ar = (AugmentedReality) phone.start(peakFinder);
        fix(phone, 52.2799, 8.0472, 70.0);
        face(180);
        assertTrue(shownFragment(ar) instanceof VisibilityFragment);
        layFlat();
        assertTrue(shownFragment(ar) instanceof MountainMapFragment);
        face(180);
        sleepUntil(System.currentTimeMillis() + 510);
        face(180);
        assertTrue(shownFragment(ar) instanceof VisibilityFragment);

        // driven to Goslar: the Harz comes into view, the Dörenberg (164 km) is beyond the range
        fix(phone, 51.9059, 10.4289, 250.0);
        List<String> names = names(DeviceOrientation.getPoints());
        assertTrue(names.toString(), names.contains("Brocken (1141 m)") && !names.contains("Dörenberg (331 m)"));

        phone.close();
    }

    /** A list's live view: the list's places around the position; the one tapped opens as the list's pick. */
    @Test
    public void toursAndPoisModeReturnsThePick() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Entdecken");
        phone.tap("Ausgewählte Orte");
        phone.tap("Live Ansicht");
        AugmentedReality ar = AppOnPhone.top(phone, AugmentedReality.class);
        fix(phone, 52.70, 7.40, 20.0);
        OverlayView overlay = AppOnPhone.find(ar.getWindow().getDecorView(), OverlayView.class);
        assertEquals(3, DeviceOrientation.getPoints().size());
        // north-north-east: Clemenswerth Palace at Sögel, 18.6 km
        face(30);
        List<ArPoint> shown = shown(overlay);
        assertEquals("[Clemenswerth Palace]", names(shown).toString());
        assertEquals(18600, shown.get(0).getDistance(), 100);
        tap(phone, overlay, shown.get(0));
        DetailsTabActivity details = AppOnPhone.top(phone, DetailsTabActivity.class);
        assertEquals("Clemenswerth Palace", details.getSupportActionBar().getTitle().toString());
        assertFalse(phone.activities().contains(ar));
        assertTrue(phone.activities().get(phone.activities().size() - 2) instanceof DetailListTabActivity);
        phone.close();
    }
}
