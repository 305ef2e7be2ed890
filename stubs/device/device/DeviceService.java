package device;

import android.app.IntentService;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

/**
 * DEVICE STAND-IN (not part of the app): a service's stopSelf reaches the phone's activity manager
 * ({@link DeviceServices}), which ends the started service. {@link ForIntentService} does the same for
 * IntentServices (whose shadow must be a DeviceService too).
 */
@Implements(Service.class)
public class DeviceService extends ShadowService {

    @RealObject
    private Service service;

    @Implementation
    @Override
    protected void stopSelf() {
        super.stopSelf();
        DeviceServices.stopSelf(service, -1);
    }

    @Implementation
    @Override
    protected void stopSelf(int startId) {
        super.stopSelf(startId);
        DeviceServices.stopSelf(service, startId);
    }

    @Implementation
    @Override
    protected boolean stopSelfResult(int startId) {
        super.stopSelfResult(startId);
        return DeviceServices.stopSelf(service, startId);
    }

    /** The shadow of IntentService: a DeviceService (in place of Robolectric's ShadowIntentService). */
    @Implements(IntentService.class)
    public static class ForIntentService extends DeviceService {
    }
}
