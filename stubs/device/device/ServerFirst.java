package device;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * DEVICE STAND-IN (not part of the app): the phone's network is there before the app's process starts. Robolectric
 * calls this (META-INF/services in src/test/resources) before it creates the Application, so the replacement server
 * answers the first request of MyApplication.onCreate.
 */
public class ServerFirst implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Phone.startServerIfPresent();
    }
}
