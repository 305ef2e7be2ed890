/*
 * Runs on the owner's handler after a post that failed with no retry left. It removes the owner's
 * status callback and shows a send error toast.
 */
package de.mirorix.share;

import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;

class ShareFailureNotifier implements Runnable {
    final FacebookPostTask task;

    ShareFailureNotifier(FacebookPostTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.removeStatusCallback();
        Toast.makeText(task.owner.context, R.string.Beim_Senden_der_Daten_trat_ein_Fehler_auf_, Toast.LENGTH_LONG).show();
    }
}
