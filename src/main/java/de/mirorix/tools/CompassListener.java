package de.mirorix.tools;

/**
 * Receives the inclination measured by {@link SlopeAngleSensor}.
 */
public interface CompassListener {

    /**
     * Angle (degrees, -180..180) of the "up" direction of the device in its screen plane: 90 with the device
     * upright in its natural orientation, 0 or 180 turned by a quarter.
     */
    void onHeadingChanged(float heading);

    /** the device is held upright enough for an exact reading again */
    void clearRoute();

    /** the device is tilted too far out of the vertical for an exact reading */
    void onTilt();
}
