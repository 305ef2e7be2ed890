package device;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * DEVICE STAND-IN (not part of the app): the phone's surfaces. As a window manager does, the phone gives
 * each SurfaceView that is laid out in a shown window its surface ({@link #giveSurfaces}): the holder's
 * callbacks hear surfaceCreated, then surfaceChanged with the view's size, and getSurface() is that
 * surface from then on (Robolectric's own holder never has one).
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {

    private final PhoneSurfaceHolder holder = new PhoneSurfaceHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Gives each shown, laid-out SurfaceView that has none its surface; true when one got it. */
    static boolean giveSurfaces(List<View> windows) {
        boolean given = false;
        for (View root : windows) {
            List<View> views = new ArrayList<>();
            Phone.collect(root, views);
            for (View v : views) {
                if (v instanceof SurfaceView && v.getWidth() > 0 && v.getHeight() > 0
                        && Shadow.extract(v) instanceof DeviceSurfaceView) {
                    PhoneSurfaceHolder holder = ((DeviceSurfaceView) Shadow.extract(v)).holder;
                    if (holder.surface == null) {
                        holder.create(v.getWidth(), v.getHeight());
                        given = true;
                    }
                }
            }
        }
        return given;
    }

    static final class PhoneSurfaceHolder extends FakeSurfaceHolder {

        private Surface surface;

        void create(int width, int height) {
            surface = new Surface(new SurfaceTexture(0));
            for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
                callback.surfaceCreated(this);
            }
            emitSurfaceChanged(PixelFormat.OPAQUE, width, height);
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
