package device;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

/**
 * DEVICE STAND-IN (not part of the app): the phone's camera, as Robolectric's ShadowCamera plays it; it
 * also knows which camera shows its preview, so that the device can hold a picture in front of it
 * ({@link Outside#qr}).
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    private static Camera previewing;

    @RealObject
    private Camera camera;

    /** The camera whose preview runs, or null. */
    static synchronized Camera previewing() {
        return previewing;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        synchronized (DeviceCamera.class) {
            previewing = camera;
        }
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        off();
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        off();
    }

    private void off() {
        synchronized (DeviceCamera.class) {
            if (previewing == camera) {
                previewing = null;
            }
        }
    }

    @Resetter
    public static synchronized void reset() {
        previewing = null;
    }
}
