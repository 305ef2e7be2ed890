/*
 * Shows a live camera preview on a SurfaceView that registers itself as its holder's callback. The
 * camera comes from the caller: surfaceCreated attaches it to the surface and starts the preview,
 * and each surfaceChanged stops the preview and restarts it on the same holder. surfaceDestroyed
 * does nothing, so stopping and releasing the camera stays with the caller.
 */
package de.mirorix.views;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.mirorix.util.DebugLog;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;

    public CameraPreview(Context context, Camera camera) {
        super(context);

        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);

        // Older platform versions need the push-buffers type for a camera preview surface, and
        // newer versions ignore it.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (this.holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // Stopping can fail when no preview is running, so the failure is swallowed and the
            // restart below is still tried.
            camera.stopPreview();
        } catch (Exception e) {
            // ignore
        }

        // restart preview
        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();

        } catch (Exception e) {
            DebugLog.debug(getClass(), "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            DebugLog.debug(getClass(), "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

    }

}
