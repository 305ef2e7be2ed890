/*
 * Follows updates from the shared LocationTracker and passes the rounded altitude in metres to
 * registered listeners. start() fetches the tracker and subscribes for coarse updates, so it must
 * run before addListener, stop or getAltitude, which all use that tracker. A fix with altitude
 * reaches listeners through onTimeChanged, and a refused fine subscription resets the value and
 * calls clearRoute. The value -12000 marks an unknown altitude.
 */
package de.mirorix.tools;

import android.location.Location;

import java.util.ArrayList;

import de.mirorix.location.LocationObserver;
import de.mirorix.location.LocationTracker;

/**
* Observer class to track altitude changes
 */
public class AltitudeTracker implements LocationObserver{
    private LocationTracker tracker;
    /**
     * Last altitude read from an update; it stays -12000 until one arrives and returns to it after
     * a refused fine subscription.
     */
    private long altitude = -12000;
    private ArrayList<ActivityTimerListener> listeners;

    public AltitudeTracker(){
        this.listeners = new ArrayList<ActivityTimerListener>();
    }

    /**
     * Rounds to the nearest whole metre, so 512.6 becomes 513.
     */
    private static long readAltitude(  Location location){
        long altitude = -12000;
        if (location != null && location.hasAltitude()) {
            altitude = Math.round(location.getAltitude());
        }
        return altitude;
    }

    /**
     * Asks for fine updates as well. On refusal, listeners are told to clear.
     */
    private void checkFineRegistration(){
        if (!this.tracker.addFineListener(this)) {
            altitude = -12000;
            notifyCleared();
        }
    }

    private void notifyAltitude(){
        for (ActivityTimerListener listener:new ArrayList<ActivityTimerListener>(this.listeners)){
            listener.onTimeChanged(altitude);
        }
    }

    private void notifyCleared(){
        for(ActivityTimerListener listener:new ArrayList<ActivityTimerListener>(this.listeners)){
            listener.clearRoute();
        }
    }

    private void notifyStop(){
        for(ActivityTimerListener listener:new ArrayList<ActivityTimerListener>(this.listeners)){
            listener.onAltitudeMissing();
        }
    }
    public void start(){
        this.tracker = LocationTracker.getInstance();
        this.tracker.addCoarseListener(this);
    }

    @Override
    public void onAccurateLocation(Location location) {

    }

    @Override
    public void onLocationUpdate(Location location) {
        // A fix without altitude gives listeners onAltitudeMissing only. The notify methods walk a
        // copy, since a listener may unregister while notified.
        altitude = readAltitude(location);
        if (!location.hasAltitude()){
            notifyStop();
            return;
        }
        notifyAltitude();
    }

    public void addListener(ActivityTimerListener listener) {
        // Duplicates are ignored, but fine registration is attempted again on every call.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
        checkFineRegistration();
    }

    public void stop() {
        listeners.clear();
        this.tracker.removeCoarseListener(this);
    }
    public void removeListener(ActivityTimerListener listener) {
        if (listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    public long getAltitude() {
        // Reads the tracker's best fix on demand, so the result can differ from the value last
        // pushed to listeners.
        Location best =  this.tracker.getBestLocation();
        return best != null && best.hasAltitude() ? readAltitude(best) : -12000;
    }
}
