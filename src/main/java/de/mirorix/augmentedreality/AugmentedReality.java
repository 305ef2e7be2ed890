/*
 * Shows an augmented reality view of points of interest, in peak finder mode (the default) or
 * tour/POI mode, chosen once in onCreate from the "armode" extra. The first location fix with an
 * altitude creates the data source for that mode. Each later fix may start a background load, with
 * only one load running at a time. Touches on the overlay either tap a point or drag the overlay.
 * In peak mode, a tap or a sustained downward roll pushes the map fragment onto the back stack.
 * The fragmentShown and fragmentActive flags tie the tap, tilt, back and dialog handlers together.
 */
package de.mirorix.augmentedreality;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.drasator.common.AsyncJob;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ActivityResults;
import de.mirorix.location.LocationTracker;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;

public class AugmentedReality extends ArBaseActivity implements DialogInterface.OnDismissListener, FragmentManager.OnBackStackChangedListener,
        View.OnTouchListener {

    public static boolean debugEnabled = false;
    public static boolean mapSupported = false;

    /** The current visibility overlay */
    private VisibilityFragment overlay;
    /** The mountain map fragment to be loaded */
    MountainMapFragment peakFragment;
    /** The data source to be polled */
    PoiSource dataSource;
    /** Dialog shown while waiting for a GPS fix */
    ProgressDialog gpsDialog;
    /** Indicates whether the mountain map is currently shown */
    private boolean fragmentShown = false;
    /** Indicates whether the mountain map is deemed active */
    private boolean fragmentActive = false;
    /** The timestamp at which the rotation threshold has been crossed */
    private long belowThresholdSince = -1;
    /** The timestamp at which the rotation threshold has been crossed */
    private long aboveThresholdSince = -1;
    /** Indicates whether the augmented reality view is currently being dragged */
    private boolean touchDragging = false;
    /** Stores the coordinates of the last touch event */
    private PointF lastTouch = new PointF();
    /** The AsyncTask loading new mountain data */
    private AsyncJob<Void, Void, Void> updateTask = null;
    /** The current AR mode */
    Mode arMode = Mode.PEAK_FINDER;

    /**
     * Returns the search bounds separating near, middle and far objects, in metres.
     * 
     * @return The search bounds
     */
    public static float[] getSearchBounds() {
        // Gives the near/middle boundary as (5 + 24.166666) * 1000 ≈ 29167 m and the middle/far
        // boundary as (5 + 72.5) * 1000 = 77500 m. MarkerData.toMarker picks the foreground,
        // middleground or background bitmap from these.
        return new float[]{(5 + 1 * 24.166666f) * 1000, (5 + 3 * 24.166666f)
                * 1000};
    }

    /**
     * Non-marker items are ignored in tour mode. In peak mode, setting fragmentActive keeps the
     * roll check in onSensorChanged from hiding the map; the back stack entry lets back or
     * onBackStackChanged restore the overlay.
     */
    protected void onItemTapped(ArPoint item) {
        switch (arMode) {
        case TOURORPOIS:
            if (item instanceof LabeledBitmapMarker) {
                LabeledBitmapMarker marker = (LabeledBitmapMarker)item;
                String id = marker.updateVisibility();
                Intent outputIntent = new Intent();
                outputIntent.putExtra("objectId", id);
                // The tapped marker's id goes back to the caller under "objectId", and the
                // activity closes.
                ActivityResults.setOkResultWithDataIfCalled(this, outputIntent);
                finish();
            }
            break;
        case PEAK_FINDER:
            // Show the map
            fragmentActive = true;
            fragmentShown = true;
            peakFragment.setSelectedTitle(item.getName());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.augmented_reality_fragmentcontainer, peakFragment).addToBackStack(null)
                    .commit();
            onFragmentShown();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.mirorix.augmentedreality.ArBaseActivity#onLocationChanged(android. location.Location)
     */
    @Override
    protected void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Fixes without altitude are ignored entirely: PeakFinderSource computes elevation angles
        // from the viewer's altitude.
        if (location.hasAltitude()) {
            if (overlay != null) {
                // For example, an altitude of 512.6 is shown as "513 m".
                overlay.setLabel(Math.round(location.getAltitude()) + " m");
            }
            // Created only once, so the mode-specific source never changes after the first usable
            // fix.
            if (dataSource == null) {
                // Instantiate the data source
                switch (arMode) {
                case TOURORPOIS:
                    // The raw list from the intent goes to the source unchecked.
                    ArrayList markers = getIntent().getParcelableArrayListExtra(
                            "ar_tourorpois");
                    dataSource = new TourOrPoiSource(this, markers);
                    break;
                case PEAK_FINDER:
                    dataSource = new PeakFinderSource(this);
                    break;
                }
            }
            // Check whether we should refresh the data set
            synchronized (dataSource) {
                if (dataSource.needsRefresh(location)) {
                    // Don't start a new update before the previous one has finished
                    if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) {
                        // If a load is still pending or running, this refresh request is dropped;
                        // the next fix asks needsRefresh again.
                        updateTask = new PoiLoadTask(this);
                        updateTask.runOnPool();
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // A map shown by tilting leaves fragmentActive false, so back then finishes the activity
        // rather than popping the map.
        if (fragmentActive && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentManager.OnBackStackChangedListener#onBackStackChanged()
     */
    @Override
    public void onBackStackChanged() {
        // The back stack empties whenever the map is popped, by back or by tilting. The reset then
        // lets the tilt gesture work again.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setStatusText("");
            onFragmentHidden();
            fragmentActive = false;
            fragmentShown = false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.augmented_reality_activity);
        //Prevent screen to be darked
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Mode.valueOf throws if the extra is not exactly a constant name.
        arMode = getIntent().hasExtra("armode") ? Mode.valueOf(getIntent().getStringExtra(
                "armode")) : Mode.PEAK_FINDER;

        // peakFragment stays null in tour mode, which disables the tilt logic in onSensorChanged.
        if (arMode == Mode.PEAK_FINDER) {
            // Create mountain map
            peakFragment = MountainMapFragment.newInstance(arMode);
            // Blocks tilt switching until the GPS dialog is dismissed or the back stack empties.
            fragmentActive = true;
        }
        // Create overlay
        overlay = new VisibilityFragment();
        overlay.setTouchListener(this);
        // The overlay is added without a back stack entry, so it is the base that popping the map
        // restores.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.augmented_reality_fragmentcontainer, overlay).commit();
        setStatusText("");
        onFragmentHidden();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.mirorix.augmentedreality.ArBaseActivity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.error(getClass(), "Activity destroyed");
        DeviceOrientation.release();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android. content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal of the GPS dialog clears fragmentActive, so the roll check in
        // onSensorChanged starts running.
        fragmentActive = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.mirorix.augmentedreality.ArBaseActivity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.mirorix.augmentedreality.ArBaseActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.mirorix.augmentedreality.ArBaseActivity#onSensorChanged(android. hardware.SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent evt) {
        super.onSensorChanged(evt);
        // Only accelerometer and magnetic field events redraw the overlay and evaluate roll.
        if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER
                || evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            if (overlay != null && overlay.getOverlay() != null) {
                overlay.getOverlay().postInvalidate();
            }
            if (peakFragment != null && !fragmentActive) {
                // The roll must stay at or below -70 degrees for more than 500 ms. For example, a
                // first event at t=1000 stores 1000, an event at 1400 does nothing, and one at
                // 1501 shows the map.
                if (!fragmentShown && Orientation.getRoll() <= -70.f) {
                    aboveThresholdSince = -1;
                    if (belowThresholdSince == -1) {
                        belowThresholdSince = System.currentTimeMillis();
                    } else if (belowThresholdSince + 500 < System.currentTimeMillis()) {
                        // A null title means no peak is preselected, unlike a tap.
                        peakFragment.setSelectedTitle(null);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.augmented_reality_fragmentcontainer, peakFragment)
                                .addToBackStack(null).commit();
                        fragmentShown = true;
                        onFragmentShown();
                    }
                } else if (fragmentShown && Orientation.getRoll() > -70.f) {
                    belowThresholdSince = -1;
                    if (aboveThresholdSince == -1) {
                        aboveThresholdSince = System.currentTimeMillis();
                    } else if (aboveThresholdSince + 500 < System.currentTimeMillis()) {
                        DebugLog.error(getClass(), "replacing mapfragment");
                        // popBackStack is asynchronous; once the stack is empty,
                        // onBackStackChanged also resets the flags.
                        getSupportFragmentManager().popBackStack();
                        fragmentShown = false;
                        onFragmentHidden();
                    }
                } else {
                    // Any event matching neither branch resets both timers, so a brief flicker
                    // restarts the 500 ms wait.
                    belowThresholdSince = -1;
                    aboveThresholdSince = -1;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // The dialog appears only when no data source exists yet and GPS is on; it is
        // indeterminate and cancelable.
        if (dataSource == null && LocationTracker.getInstance().isGpsEnabled()) {
            // Wait for GPS fix only if GPS is enabled
            gpsDialog = ProgressDialog.show(this, "",
                    getString(R.string._GPS_wird_abgefragt___), true, true,
                    new FinishOnCancelListener(this));
            gpsDialog.setOnDismissListener(this);
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Multi-pointer events skip all handling and fall through to the return.
        if (event.getPointerCount() == 1) {
            if (!touchDragging && event.getAction() == MotionEvent.ACTION_DOWN) {
                // The first point whose area contains the touch wins. Returning false there means
                // no drag starts.
                for (ArPoint point : DeviceOrientation.getPoints()) {
                    if (point.containsPoint(event.getX(), event.getY())) {
                        onItemTapped(point);
                        return false;
                    }
                }
                touchDragging = true;
                // Raw screen coordinates keep the deltas independent of the overlay's own
                // translation.
                lastTouch.x = event.getRawX();
                lastTouch.y = event.getRawY();
            } else if (touchDragging && event.getAction() == MotionEvent.ACTION_MOVE) {
                if (overlay != null && overlay.getOverlay() != null) {
                    // For example, a last touch of (100,200) and a move to (130,190) translate the
                    // overlay by (30,-10).
                    overlay.getOverlay().translate(event.getRawX() - lastTouch.x,
                            event.getRawY() - lastTouch.y);
                    lastTouch.x = event.getRawX();
                    lastTouch.y = event.getRawY();
                }
            } else if (touchDragging && event.getAction() == MotionEvent.ACTION_UP) {
                // The final delta is applied on release before the drag ends.
                if (overlay != null && overlay.getOverlay() != null) {
                    overlay.getOverlay().translate(event.getRawX() - lastTouch.x,
                            event.getRawY() - lastTouch.y);
                }
                touchDragging = false;
            }
        }
        // Returning true during a drag keeps move and up events coming; otherwise the activity's
        // onTouchEvent decides.
        return touchDragging || super.onTouchEvent(event);
    }
}
