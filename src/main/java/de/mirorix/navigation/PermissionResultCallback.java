/*
 * Holds a navigation task and its intent while camera permission is requested. It starts the
 * intent through the task only when permission was granted, and a denial drops the intent without
 * feedback.
 */
package de.mirorix.navigation;

import android.content.Intent;

import de.mirorix.activities.PermissionCallback;

class PermissionResultCallback implements PermissionCallback {
    final NavigationTask task;
    final Intent intent;

    PermissionResultCallback(NavigationTask task, Intent intent) {
        this.task = task;
        this.intent = intent;
    }

    @Override
    public void onPermissionResult(final boolean permissionGranted) {
        if (permissionGranted) {
            task.startIntent(intent);
        }
    }
}
