package device;

import android.app.Activity;
import android.app.ActivityManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * DEVICE STAND-IN (not part of the app): the phone's activity manager lists the caller's own task
 * (getRunningTasks): the app's activity stack as the Phone keeps it, with its base activity, top activity
 * and number of activities. Robolectric's lists none.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {

    /** The phone the app runs on (the newest); its screens count only while they belong to the running app. */
    private static Phone phone;

    static void runsOn(Phone running) {
        phone = running;
    }

    @Implementation
    @Override
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        List<Activity> shown = new ArrayList<>();
        if (phone != null) {
            for (Activity a : phone.activities()) {
                if (a.getApplication() == RuntimeEnvironment.getApplication() && !a.isFinishing() && !a.isDestroyed()) {
                    shown.add(a);
                }
            }
        }
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!shown.isEmpty() && maxNum > 0) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = shown.get(0).getComponentName();
            task.topActivity = shown.get(shown.size() - 1).getComponentName();
            task.numActivities = shown.size();
            task.id = shown.get(0).getTaskId();
            task.taskId = task.id;
            task.isRunning = true;
            tasks.add(task);
        }
        return tasks;
    }
}
