/*
 * Runs on the owner's handler after a successful post. It removes the owner's status callback,
 * confirms with a toast and tracks a Facebook share aspect for the content's getTourOrPoi value.
 */
package de.mirorix.share;

import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

class ShareSuccessNotifier implements Runnable {
    final FacebookPostTask task;

    ShareSuccessNotifier(FacebookPostTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.removeStatusCallback();
        Toast.makeText(task.owner.context, R.string.Inhalt_geteilt_Facebook, Toast.LENGTH_LONG).show();
        AspectTracker.getInstance().trackAspect(AspectX.SHARED_FACEBOOK, task.content.getTourOrPoi());
    }
}
