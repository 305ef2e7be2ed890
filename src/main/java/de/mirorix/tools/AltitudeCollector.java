package de.mirorix.tools;

import android.location.Location;
import android.os.Bundle;

import de.mirorix.application.Services;
import de.mirorix.location.LocationObserver;
import de.mirorix.location.LocationTracker;

/**
 * Altitude collector: sums the metres climbed (GPS altitude) while started. The total is kept in the
 * collected objects preferences across sessions; the recent sum counts this session only. Small ups and
 * downs (GPS noise) below {@link #THRESHOLD} metres are not counted.
 */
public class AltitudeCollector implements LocationObserver {

    /** metres an altitude must rise above the reference before the rise counts */
    static final int THRESHOLD = 10;

    private AltitudeListener listener;

    private LocationTracker tracker;

    /** altitude the next rise is measured from; Integer.MIN_VALUE when none yet */
    private int reference = Integer.MIN_VALUE;

    /** metres climbed since this collector was created */
    private int recent;

    private boolean started;

    public AltitudeCollector() {
        this(null);
    }

    public AltitudeCollector(AltitudeListener listener) {
        this.listener = listener;
    }

    public void setListener(AltitudeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts collecting from GPS fixes.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        reference = Integer.MIN_VALUE;
        tracker = LocationTracker.getInstance();
        tracker.addFineListener(this);
        if (listener != null) {
            listener.onAltitudeStarted(getTotalAltitude());
        }
    }

    /**
     * Stops collecting.
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        if (tracker != null) {
            tracker.removeCoarseListener(this);
        }
        if (listener != null) {
            listener.onAltitudeStopped(getTotalAltitude());
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        if (!started || location == null || !location.hasAltitude()) {
            return;
        }
        int altitude = (int) Math.round(location.getAltitude());
        if (reference == Integer.MIN_VALUE) {
            reference = altitude;
        } else if (altitude >= reference + THRESHOLD) {
            int climbed = altitude - reference;
            reference = altitude;
            recent += climbed;
            Services.getCollectedObjectsPreferences().setCollectedAltitude(getTotalAltitude() + climbed);
            if (listener != null) {
                listener.onAltitudeChanged(getTotalAltitude());
            }
        } else if (altitude <= reference - THRESHOLD) {
            // going down: the next rise is measured from the lower point
            reference = altitude;
        }
    }

    @Override
    public void onAccurateLocation(Location location) {
        // altitude is taken from every update
    }

    /**
     * @return all metres collected so far (also earlier sessions)
     */
    public int getTotalAltitude() {
        return Services.getCollectedObjectsPreferences().getCollectedAltitude();
    }

    public String getTotalText() {
        return getTotalAltitude() + " m";
    }

    public String getRecentText() {
        return recent + " m";
    }

    public void saveState(Bundle state) {
        state.putInt("altitudeCollectorRecent", recent);
        state.putInt("altitudeCollectorReference", reference);
    }

    public void restoreState(Bundle state) {
        recent = state.getInt("altitudeCollectorRecent", recent);
        reference = state.getInt("altitudeCollectorReference", reference);
    }
}
