package de.mirorix.tools;

/**
 * Passes the collected altitude sum of the altitude collector to its screen.
 */
class SelectionClickListener implements AltitudeListener {

    final AltitudeCollectorActivity activity;

    SelectionClickListener(AltitudeCollectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAltitudeChanged(int altitude) {
        activity.onAltitudeChanged(altitude);
    }

    @Override
    public void onAltitudeStarted(int altitude) {
        activity.onAltitudeChanged(altitude);
    }

    @Override
    public void onAltitudeStopped(int altitude) {
        // nothing to show
    }
}
