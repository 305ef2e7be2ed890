package device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DEVICE STAND-IN (not part of the app): the phone's GPS and motion sensors, through Robolectric's
 * ShadowLocationManager and ShadowSensorManager, and its Wi-Fi (ShadowConnectivityManager; the phone starts on mobile data).
 *
 * When the phone is on, the GPS and network location providers are on, the package manager reports a
 * GPS (FEATURE_LOCATION_GPS) and the sensor manager has one sensor of each type in {@link #SENSORS}.
 * A fix goes to the app's location listeners with the wall clock's time (the clock the app's code reads)
 * and the phone's elapsed time; a GPS gives one fix a second (the rate the app asks for), so the phone's
 * clock moves on by a second and the wall clock by at least one between two fixes, and the app's own
 * throttle (one fix per 500 ms of its clock) lets each fix through. NMEA sentences go to the app's NMEA
 * listeners, readings to the listeners of that sensor.
 */
final class Hardware {

    /** The phone's sensors by the name the sensor command takes. */
    static final Map<String, Integer> SENSORS = new LinkedHashMap<>();

    static {
        SENSORS.put("accel", Sensor.TYPE_ACCELEROMETER);
        SENSORS.put("magnet", Sensor.TYPE_MAGNETIC_FIELD);
        SENSORS.put("gyro", Sensor.TYPE_GYROSCOPE);
        SENSORS.put("pressure", Sensor.TYPE_PRESSURE);
        SENSORS.put("light", Sensor.TYPE_LIGHT);
    }

    /** Wall clock of the last fix and of the end of the app's last run (the phone settled). */
    private long lastFix;
    private long lastRun;

    void appRan() {
        lastRun = System.currentTimeMillis();
    }

    /** Switches the location providers on and fits the sensors (one of each type; a test's own stays). */
    static void switchOn() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!location.isProviderEnabled(provider)) {
                Shadows.shadowOf(location).setProviderEnabled(provider, true);
            }
        }
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : SENSORS.values()) {
            if (sensors.getDefaultSensor(type) == null) {
                Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
            }
        }
    }

    /**
     * A GPS fix at this place (altitude null: without one), a second after the last one and after the app last
     * ran: the app throttles fixes by its clock and counts a fix it looked at meanwhile (e.g. the last known one).
     */
    void gps(double lat, double lon, Double altitude) {
        long wait = Math.max(lastFix, lastRun) + 1000 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        if (altitude != null) {
            fix.setAltitude(altitude);
        }
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lastFix = fix.getTime();
        locationManager().simulateLocation(fix);
    }

    /** An NMEA sentence from the GPS chip. */
    void nmea(String sentence) {
        locationManager().simulateNmeaMessage(sentence, System.currentTimeMillis());
    }

    /** A reading of one sensor (values as the sensor type has them, e.g. x y z). */
    void sensor(String name, float[] values) {
        Integer type = SENSORS.get(name);
        if (type == null) {
            throw new IllegalArgumentException("the phone has no sensor " + name + " (sensors: " + SENSORS.keySet() + ")");
        }
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build(), sensor);
    }

    /**
     * The phone joins (on) or leaves (off) a Wi-Fi network: the Wi-Fi network info is connected or not, the active
     * network is Wi-Fi or else mobile data (what the phone starts on), and the phone sends the broadcasts of that
     * change: WIFI_STATE_CHANGED_ACTION, NETWORK_STATE_CHANGED_ACTION and CONNECTIVITY_ACTION.
     */
    static void wifi(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(cm).setActiveNetworkInfo(on ? wifi : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        int state = on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on && cm.getActiveNetworkInfo() == null));
    }

    private static ShadowLocationManager locationManager() {
        return Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }
}
