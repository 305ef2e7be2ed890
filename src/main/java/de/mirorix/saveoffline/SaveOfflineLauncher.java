/*
 * Entry point for saving content offline from an activity. startSaveOffline clears the pending
 * flag, then shows exactly one of these, in this order of precedence: the compat migration dialog,
 * a limitation notice, a storage permission request, or the save flow. showSaveDialog reads the
 * objects from the activity. After an optional confirmation dialog, startDownload opens
 * SaveOfflineActivity with those objects as intent extras.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapLayerGroup;
import de.mirorix.maps.MapLayerManager;
import de.mirorix.maps.MapSource;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.routing.RoutingViewCallbacks;
import de.mirorix.util.NetworkUtils;

public class SaveOfflineLauncher {

	public static void startSaveOffline(BaseActivity act, final boolean considerMapSelection) {

		if (act.getIntent() != null) {
			// Clears the request that OfflineCheckCallback records when the dialog could not be
			// shown, so the request is not replayed.
			act.getIntent().putExtra("saveOffline", false);
		}
		if (Services.getOfflineStoragePreferences().isCheckCompatMode()) {
			OfflineStorageManager.showCompatDialog(act);
		} else {
			if (AppConfig2.getOptionsProvider().isLimitedOfflineFunctionality()) {
				// With offline mode enabled and a connection present, the message says map
				// downloads are disabled; otherwise the generic failure text is shown.
				act.showInfoDialog(
						R.string.Hinweis,
						Services.getViewPreferences().isOfflineModeEnabled()
								&& NetworkUtils.isConnectedOrConnecting() ? R.string.Der_Download_von_Karten_ist_deaktiviert_
								: R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
			} else {
				// Storage permission is demanded only in compat mode; once it is granted, the
				// callback continues to showSaveDialog.
				if (Services.getOfflineStoragePreferences().isUseCompatMode() && !PermissionUtils.hasStoragePermissions(act)) {
					act.requestStoragePermission(new OfflineCheckCallback(act, considerMapSelection));
				} else {
					showSaveDialog(act, considerMapSelection);
				}
			}

		}
	}

	static void showSaveDialog(final BaseActivity act, final boolean considerMapSelection) {
		// The activity must implement OoiSource or this cast throws; a null object array ends the
		// flow without any feedback.
		OoiSource source = (OoiSource) act;
		Ooi[] ooiArray = source.getObjects();
		final boolean isAvailable = source.isAvailable();
		if (ooiArray != null) {
			if (considerMapSelection) {
				act.showDialogWithListener(
						AlertDialogFragment
								.builder()
								.setTitle(R.string.Hinweis)
								.setMessage(R.string.Save_Contents_Description)
								.setPositiveButton(R.string.ok)
								.setNegativeButton(R.string.Abbrechen),
						new SaveContentsDialogListener(act, ooiArray, isAvailable));
			} else {
				startDownload(act, ooiArray, isAvailable);
			}
		}
	}

	static void startDownload(Context context, Ooi[] ooiArray, boolean isAvailable) {
		if (ooiArray != null) {
			// The avalanche warning is only a toast, and the download starts regardless.
			if (isAvailable) {
				MapLayerGroup mapRoot = MapLayerManager.getInstance().getCurrentGroup();
				if (mapRoot != null) {
					MapSource avalancheLayer;
					avalancheLayer = mapRoot.getChildByType(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER);
					if (avalancheLayer != null && avalancheLayer.isSelected()) {
						Toast.makeText(context, R.string.Hinweis__Die_aktuelle_Lawinenlage_steht_offline_nicht_zur_Verfuegung,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			Intent intent = new Intent(context, SaveOfflineActivity.class);
			// SaveOfflineServiceConnection treats a present download_mode extra as a request to
			// start this download.
			intent.putExtra("download_mode", DownloadMode.DOWNLOAD_CONTENT);
			intent.putExtra("ooi_array", ooiArray);
			intent.putExtra("consider_user_map_selection", isAvailable);
			context.startActivity(intent);
		}
	}

	public static boolean canSaveOffline(BaseActivity act, DetailedTourOrPoi poi) {
		return AppConfig2.getOptionsProvider().isOfflineFunctionalityIncluded() && poi.hasGeolocation() && !(act instanceof RoutingViewCallbacks);
	}

}
