/*
 * Turns a device rotation matrix into azimuth, pitch and roll in degrees, held in static fields
 * that update writes and the getters read. update transposes the rotation, rotates a reference
 * axis through it and reads the angles off the resulting vector with atan2. The synchronized
 * static methods share one scratch matrix and vector, so concurrent calls do not interleave.
 */
package de.mirorix.augmentedreality;

import android.graphics.PointF;

public class Orientation
{
    private static final Matrix rotationMatrix = new Matrix();
    private static final float[] vector = new float[3];

    private static final Matrix3f quaternion = new Matrix3f();
    private static volatile float azimuth = 0;
    private static volatile float roll = 0;
    private static volatile float pitch = 0;

    public static synchronized double dotProduct(PointF a, PointF b)
    {
        return b.x * a.x + b.y * a.y;
    }

    public static synchronized float getAzimuth()
    {
        return azimuth;
    }

    public static synchronized float slopeAngle(float distance, double locAlt,
                                                double targetAlt)
    {
        double opp = targetAlt - locAlt;
        double adj = distance;
        // Elevation angle in degrees from height difference over horizontal distance; for example,
        // a target 500 m higher at 1000 m gives atan(0.5), about 26.6°.
        return (float) ((Math.atan(opp / adj) * 180.0) / Math.PI);
    }

    public static float angleBetween(float x1, float y1, float x2, float y2)
    {
        // Direction from the first point to the second in degrees, from -180 to 180.
        return (float) (Math.atan2((y2 - y1), (x2 - x1)) * 180 / Math.PI);
    }

    public static synchronized void update(Matrix3f rotation)
    {
        if (rotation != null)
        {
            quaternion.set(rotation);
            quaternion.transpose();

            if (AugmentedReality.debugEnabled)
            {
                // The debug flag chooses the reference axis: the y axis in debug, the x axis
                // otherwise.
                rotationMatrix.set(0f, 1f, 0f);
            }
            else
            {
                rotationMatrix.set(1f, 0f, 0f);
            }
            rotationMatrix.multiply(quaternion);
            rotationMatrix.get(vector);

            // Adding 360 before the modulo maps atan2's -180..180 range onto 0..360, so -90
            // becomes 270.
            azimuth = (angleBetween(0, 0, vector[0], vector[2]) + 360) % 360;
            // A vector pointing along z has an atan2 angle of 90, which gives a pitch of 0.
            pitch = -(90f - Math.abs(angleBetween(0, 0, vector[1], vector[2])));

            // The z axis goes through the same rotation to derive roll.
            rotationMatrix.set(0f, 0f, 1f);

            rotationMatrix.multiply(quaternion);
            rotationMatrix.get(vector);
            roll = -(90f - Math.abs(angleBetween(0, 0, vector[1], vector[2])));
        }
    }

    public static synchronized float getRoll()
    {
        return roll;
    }

}
