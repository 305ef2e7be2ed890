/*
 * Shows the live camera image by following the surface's lifecycle callbacks. surfaceCreated opens
 * the camera and binds it to the surface. surfaceChanged then picks a preview size whose aspect
 * ratio is close to the view's and starts the preview, and surfaceDestroyed stops and releases the
 * camera. The camera and holder are static, so every instance shares them, and opening a camera
 * first releases any left over from before. Every failure is printed and swallowed rather than
 * thrown.
 */
package de.mirorix.augmentedreality;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.mirorix.sort.CameraSizeComparator;
import de.mirorix.util.DebugLog;

import java.util.Collections;
import java.util.List;

public class CameraPreview extends SurfaceView implements
        SurfaceHolder.Callback
{

	private static SurfaceHolder	holder	= null;
	private static Camera			camera	= null;

	public CameraPreview(Context context)
	{
		super(context);
		try
		{
			holder = getHolder();
			holder.addCallback(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		// Aspect ratio of the view; for example, 1920x1080 gives about 1.78.
		double aspect = (double) width / height;
		try
		{
			Parameters params = camera.getParameters();

			List<Size> sizes = params.getSupportedPreviewSizes();
			// Sizes are tried in the reverse of CameraSizeComparator's order, so among sizes close
			// enough to stop the loop, the first in that order wins.
			Collections.sort(sizes, Collections.reverseOrder(new CameraSizeComparator()));
			Size best = null;

			double bestDelta = Double.MAX_VALUE;

			for (Size s : sizes)
			{
				// For example, against a 1.78 view, 1280x720 gives a delta of 0 and 640x480 gives
				// |1.33 - 1.78|, about 0.44.
				double delta = Math.abs((double) s.width / s.height - aspect);
				if (delta < bestDelta)
				{
					bestDelta = delta;
					best = s;
				}
				// Stops at the first size within 0.15 of the view aspect, so later sizes with a
				// closer ratio are never checked.
				if (bestDelta < 0.15)
				{
					break;
				}
			}

			DebugLog.info(getClass(), "display size: " + width + "x" + height);
			DebugLog.info(getClass(), "preview size: " + best.width + "x" + best.height);

			// The size has to be set and the parameters applied before startPreview for the
			// preview to use it.
			params.setPreviewSize(best.width, best.height);

			camera.setParameters(params);
			camera.startPreview();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// A camera still held from an earlier surface is stopped and released first, because
			// Camera.open fails while the camera is held. Each step has its own try, so a failing
			// stopPreview still lets release run.
			if (camera != null)
			{
				try
				{
					camera.stopPreview();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					camera.release();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				camera = null;
			}

			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			Parameters params = camera.getParameters();

			// Continuous video focus is only requested where the device supports it.
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			{
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}

			camera.setParameters(params);

		}
		catch (Exception e)
		{
			// If opening or configuring fails, the partly set-up camera is released and nulled, so
			// the next surfaceCreated starts from scratch.
			try
			{
				if (camera != null)
				{
					try
					{
						camera.stopPreview();
					}
					catch (Exception e2)
					{
						e.printStackTrace();
					}
					try
					{
						camera.release();
					}
					catch (Exception e2)
					{
						e.printStackTrace();
					}
					camera = null;
				}
			}
			catch (Exception e2)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		try
		{
			// Clearing the static field lets the next surfaceCreated open the camera afresh
			// instead of releasing it twice.
			if (camera != null)
			{
				try
				{
					camera.stopPreview();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					camera.release();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				camera = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
