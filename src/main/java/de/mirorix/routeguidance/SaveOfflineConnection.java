/*
 * Binds to the save-offline service once, reads its active task set, and unbinds immediately. It
 * then picks one of two dialogs: a wait-or-start-anyway notice if this tour is still downloading,
 * otherwise an offer to save it offline. Both listeners keep this connection only for its activity
 * and poi.
 */
package de.mirorix.routeguidance;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.saveoffline.SaveOfflineBinder;

import java.util.Set;

final class SaveOfflineConnection implements ServiceConnection {
	final BaseActivity activity;

	final DetailedTourOrPoi poi;

	SaveOfflineConnection(BaseActivity activity, DetailedTourOrPoi poi) {
		this.activity = activity;
		this.poi = poi;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Set<String> activeTasks = ((SaveOfflineBinder) service).getService()
				.getTaskFiles();
		// Unbinds right after reading the tasks. The connection is single-use, and leaving it
		// bound would keep the service tied to the activity.
		activity.unbindService(this);
		// A null task set counts as no active downloads and leads to the save-offline offer.
		if (activeTasks != null && activeTasks.contains(poi.getId())) {
			activity.showDialogWithListener(AlertDialogFragment.builder()
					.setTitle(R.string.Hinweis)
					.setMessage(R.string.Der_Download_der_Tour_ist_noch_nicht_abgeschlossen__Es_wird_empfohlen_zu_warten_)
					.setPositiveButton(R.string.ok)
					.setNegativeButton(R.string.Trotzdem_starten),
					new GuidanceStartListener(this));
		} else {
			// Not downloading: offer offline saving, or start later via the negative button,
			// handled by OfflineDialogListener.
			activity.showDialogWithListener(AlertDialogFragment.builder()
					.setTitle(R.string.Hinweis)
					.setMessage(R.string.Save_Offline_Hint)
					.setPositiveButton(R.string.Offline_speichern)
					.setNegativeButton(R.string.Spaeter),
					new OfflineDialogListener(this));
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
