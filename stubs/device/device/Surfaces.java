package device;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * DEVICE STAND-IN (not part of the app): the phone's surfaces. As a window manager does, the phone gives
 * each SurfaceView that is laid out in a shown window its surface ({@link #give}): the holder's callbacks
 * hear surfaceCreated, then surfaceChanged with the view's size, with a holder whose getSurface() is that
 * surface (Robolectric's own holder never has one).
 */
final class Surfaces {

    private static final Set<SurfaceView> given = Collections.newSetFromMap(new WeakHashMap<SurfaceView, Boolean>());

    private Surfaces() {
    }

    /** Gives each shown, laid-out SurfaceView that has none its surface; true when one got it. */
    static boolean give(List<View> windows) {
        boolean made = false;
        for (View root : windows) {
            List<View> views = new ArrayList<>();
            Phone.collect(root, views);
            for (View v : views) {
                if (v instanceof SurfaceView && v.getWidth() > 0 && v.getHeight() > 0 && given.add((SurfaceView) v)) {
                    ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
                    SurfaceHolder withSurface = new WithSurface();
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceCreated(withSurface);
                        callback.surfaceChanged(withSurface, PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
                    }
                    made = true;
                }
            }
        }
        return made;
    }

    /** The holder the callbacks are handed: it has the surface. */
    private static final class WithSurface extends ShadowSurfaceView.FakeSurfaceHolder {

        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
