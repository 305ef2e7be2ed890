package de.mirorix.tools;

import android.content.res.Configuration;
import android.hardware.Camera;

import de.mirorix.util.DebugLog;

/**
 * Opens and releases the back camera for the slope angle tool's background preview.
 */
public class CameraHolder {

    private Camera camera;

    /**
     * Opens the back camera; {@link #isOpen()} tells whether that worked.
     */
    public void start() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            DebugLog.error(getClass(), "camera not available: " + e);
            camera = null;
        }
    }

    public void stop() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                // preview was not running
            }
            camera.release();
            camera = null;
        }
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Turns the preview for the given configuration orientation (Configuration.ORIENTATION_*).
     */
    public void setOrientation(int orientation) {
        if (camera != null) {
            try {
                camera.setDisplayOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
            } catch (RuntimeException e) {
                DebugLog.error(getClass(), "orientation not set: " + e);
            }
        }
    }

    public Camera getCamera() {
        return camera;
    }
}
