/*
 * Works out how the display is rotated relative to the device's natural orientation, and uses this
 * to correct compass readings and to lock or unlock an activity's orientation.
 * getNaturalOrientation infers the natural orientation from the current rotation and
 * configuration. applyOrientation uses that to pick the matching fixed screen orientation, and
 * unlockOrientationDelayed later clears the lock through OrientationResetTask.
 */
package de.mirorix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.drasator.common.AsyncRunner;

import de.mirorix.activities.BaseActivity;

public class OrientationUtils {

	public static float adjustRotation(Context context, float compassRotation) {
		final int rotation = getRotation(context);
		if (rotation == Surface.ROTATION_90) {
			compassRotation += 90;
		} else if (rotation == Surface.ROTATION_180) {
			compassRotation += 180;
		} else if (rotation == Surface.ROTATION_270) {
			compassRotation += 270;
		}
		// A single wrap keeps inputs in [0, 360) in range: 300 at ROTATION_90 becomes 390 and then
		// 30.
		if (compassRotation >= 360) {
			compassRotation -= 360;
		}
		return compassRotation;
	}

	public static int getNaturalOrientation(Context context) {
		final int orientation = getOrientation(context);
		final int rotation = getRotation(context);
		final int natRes;
		// A device that is landscape at rotation 0 or 180, or portrait at 90 or 270, is naturally
		// landscape. Every other combination counts as naturally portrait.
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && orientation == Configuration.ORIENTATION_LANDSCAPE) ||
			(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && orientation == Configuration.ORIENTATION_PORTRAIT) {
			natRes = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			natRes = Configuration.ORIENTATION_PORTRAIT;
		}
		return natRes;
	}

    // Locks the activity to the orientation it is currently displayed in
    public static void applyOrientation(final Activity activity) {
        final int natRes = getNaturalOrientation(activity);
        final int rotation = getRotation(activity);
        final int oriRes;
        // A naturally portrait device locks LANDSCAPE at ROTATION_90 and REVERSE_LANDSCAPE at
        // ROTATION_270. A naturally landscape device at ROTATION_90 locks REVERSE_PORTRAIT.
        if (rotation == Surface.ROTATION_90) {
            oriRes = natRes == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (rotation == Surface.ROTATION_180) {
            oriRes = natRes == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (rotation == Surface.ROTATION_270) {
            oriRes = natRes == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            oriRes = natRes == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        activity.setRequestedOrientation(oriRes);
    }

    public static void unlockOrientationDelayed(BaseActivity activity, long delay) {
        // The reset runs after the given delay through AsyncRunner and only changes the activity
        // if it still reports isActive.
        AsyncRunner.runDelayed(delay, new OrientationResetTask(activity));
    }

	private static int getRotation(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	private static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
