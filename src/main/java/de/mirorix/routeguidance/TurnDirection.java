/*
 * Maps a turn angle in degrees to one of eight directions, each pairing a drawable icon with a
 * string label that is resolved through a Context.
 */
package de.mirorix.routeguidance;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;

public enum TurnDirection {

    // Zero turn angle
    STRAIGHT(R.drawable.routeguidance_straight, R.string.routeguidance_straight),
    // Slight left
    HALF_LEFT(R.drawable.routeguidance_half_left, R.string.routeguidance_half_left),
    // Normal left turn
    LEFT(R.drawable.routeguidance_left, R.string.routeguidance_left),
    // Wide or sharp left turn
    FULL_LEFT(R.drawable.routeguidance_full_left, R.string.routeguidance_full_left),
    // Slight right
    HALF_RIGHT(R.drawable.routeguidance_half_right, R.string.routeguidance_half_right),
    // Normal right turn
    RIGHT(R.drawable.routeguidance_right, R.string.routeguidance_right),
    // Wide or sharp right turn
    FULL_RIGHT(R.drawable.routeguidance_full_right, R.string.routeguidance_full_right),
    // When target is reached
    TARGET(R.drawable.routeguidance_target, R.string.routeguidance_target);

    private int iconRes;
    private int labelRes;

    private TurnDirection(int iconRes, int labelRes) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    /**
     * Negative angles are left turns, and every bound is exclusive. For example, -60 is below
     * -57.5 but not below -112.5, so it gives LEFT, while exactly 12.5 gives HALF_RIGHT. A NaN
     * angle fails every comparison and gives FULL_RIGHT. This method never returns TARGET.
     */
    public static TurnDirection fromAngle(float turnAngle) {
        return turnAngle < -112.5 ? FULL_LEFT : turnAngle < -57.5 ? LEFT
                : turnAngle < -12.5 ? HALF_LEFT : turnAngle < 12.5 ? STRAIGHT
                        : turnAngle < 57.5 ? HALF_RIGHT : turnAngle < 112.5 ? RIGHT : FULL_RIGHT;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The label is looked up on each call, so it follows the given Context's resources.
     */
    public String getLabel(Context context) {
        return context.getString(labelRes);
    }
}
