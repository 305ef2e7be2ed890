/*
 * Hosts a base map fragment, added under the tag "basemap", and lets the user mark a map area to
 * save for offline use. The download menu item calls onDownloadRequested, which either asks for
 * storage permission through SaveCompletionListener or sets pendingActionMode directly.
 * enterPendingActionMode then starts the action mode and shows the MapSavingView. The save action
 * passes the marked area through startSaving to saveMapOffline, which starts SaveOfflineActivity
 * and takes a map snapshot via SnapshotCallback. pendingActionMode is written by
 * SaveCompletionListener, kept across recreation in the saved state, and retried in onResume,
 * because the action mode can only start while the fragment is resumed.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.maps.MapController;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapLayerManager;
import de.mirorix.saveoffline.DownloadMode;
import de.mirorix.saveoffline.MapSavingView;
import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.saveoffline.OfflineStorageManager;
import de.mirorix.saveoffline.SaveOfflineActivity;

import java.io.File;
import java.util.Set;

/**
 * Fragment that displays {@link BaseMapFragment} and allows the user to save
 * maps offline.
 */
public class OfflineSaveFragment extends BaseFragment implements ActionMode.Callback {

	/**
	 * Read once in onCreate; when false, onCreateOptionsMenu removes the download item after
	 * inflating it.
	 */
	private boolean offlineAllowed;
	/**
	 * Looked up in onCreateView, set up and shown by enterPendingActionMode, and hidden again in
	 * onDestroyActionMode.
	 */
	private MapSavingView savingView;
	/**
	 * Package-private so SaveCompletionListener can set it. It is true while a request to enter
	 * the action mode is waiting, and it is stored under "enableActionMode" in
	 * onSaveInstanceState.
	 */
	boolean pendingActionMode;

	/**
	 * The arguments are later handed to the BaseMapFragment that onCreateView creates on first
	 * creation.
	 */
	public static OfflineSaveFragment newInstance(Bundle args) {
		OfflineSaveFragment df = new OfflineSaveFragment();
		df.setArguments(args);
		return df;
	}

	/**
	 * With the additional SD setting on, nothing happens here beyond the permission request, and
	 * the listener only enters the action mode on a grant. If the activity is not attached, the
	 * request is dropped. Without that setting, the action mode is attempted at once.
	 */
	private void onDownloadRequested() {
		if (Services.getOfflineStoragePreferences().isUseAdditionalSd()) {
			// ask for the storage permission first
			if (isActivityAttached()) {
				getBaseActivity().requestStoragePermission(new SaveCompletionListener(this));
			}
		} else {
			pendingActionMode = true;
			enterPendingActionMode();
		}
	}

	/**
	 * The checks run in a fixed order, so the compat-mode dialog wins even when storage permission
	 * is also missing. Only when both checks pass is the area saved.
	 */
	private void startSaving(LatLngBounds savingArea) {
		if (Services.getOfflineStoragePreferences().isCheckCompatMode()) {
			OfflineStorageManager.showCompatDialog(getBaseActivity());
		} else if (Services.getOfflineStoragePreferences().isUseAdditionalSd() && !PermissionUtils.hasStoragePermissions(getContext())) {
			setProgressValue(R.string.Berechtigung_erforderlich, R.string.Zugriff_auf_externen_Speicher_nicht_moeglich);
		} else {
			saveMapOffline(savingArea);
		}
	}

	/**
	 * If action mode is pending and it is possible to build it then enter action mode.
	 */
	final void enterPendingActionMode() {
		// If the fragment is not resumed, the flag stays set and onResume tries again. Once past
		// this check the flag is cleared first, so a missing permission or a map that is not ready
		// drops the request instead of retrying it.
		if (pendingActionMode && isResumed()) {
			pendingActionMode = false;

			boolean permission = !Services.getOfflineStoragePreferences().isUseAdditionalSd()
			    || PermissionUtils.hasStoragePermissions(getContext());
			
			if (permission) {
				
				// findFragmentByTag returns null until the transaction in onCreateView has run, so
				// both the fragment and its controller are null-checked.
				BaseMapFragment mf = getBaseMapFragment();
				MapController map = mf != null ? mf.getMapController() : null;
				if (map != null && map.isMapReady()) {
					// zoom in to at least level 11
					map.animateToZoom(Math.max(map.getZoom(), 11));
	
					// Starting the mode calls back into onCreateActionMode with this fragment as
					// the callback, and the returned mode is handed to the saving view.
					ActionMode mode = this.startActionMode(this, R.string.Offline_speichern);
					savingView.setActionMode(mode);
					savingView.setMap(map);
					// keep the saving rectangle clear of the map's bottom padding
					int bottomPadding = mf.getInfoBarHeight();
					// The same info-bar height is used twice: as the view's internal height
					// padding and as its bottom layout margin.
					savingView.setHeightPadding(bottomPadding);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) savingView
							.getLayoutParams();
					lp.setMargins(0, 0, 0, bottomPadding);
					savingView.setLayoutParams(lp);
					savingView.reset();
					savingView.setVisibility(View.VISIBLE);
	
					// onDestroyActionMode shows these controls again.
					mf.hideMapControls();
				}
			}
		}
	}

	/**
	 * Starts the task to save map and trail markers for the shown area.
	 */
	private void saveMapOffline(LatLngBounds savingArea) {

		BaseMapFragment mf = getBaseMapFragment();

		// Returns silently when the current layer group is disabled, which is the same condition
		// that hides the download item in onPrepareOptionsMenu.
		if (!MapLayerManager.getInstance().isCurrentGroupEnabled() || mf == null
				|| !mf.getMapController().isMapReady()) {
			return;
		}

		// The entry id built next is "m" followed by the current millisecond count, and it names
		// both the snapshot file and the saved entry.
		MapController map = mf.getMapController();

		// define the id of the offline entry
		String id = "m" + Long.toString(System.currentTimeMillis());

		// create file for snapshot
		File snapshot = OfflineEntryManager.getSnapshotFile(getActivity(),
				id);
		// A null snapshot file means no storage location was available, so a toast is shown and
		// nothing is started.
		if (snapshot != null) {
			CameraPosition pos = map.getCameraPosition();
			Intent intent = new Intent(getActivity(), SaveOfflineActivity.class);
			// The bounds are split into four edges: north and east come from the northeast corner,
			// south and west from the southwest corner.
			intent.putExtra("download_mode", DownloadMode.DOWNLOAD_MAP);
			intent.putExtra("id", id);
			intent.putExtra("map_camera_position", pos);
			intent.putExtra("snapshot", snapshot.getAbsolutePath());
			intent.putExtra("north", savingArea.northeast.latitude);
			intent.putExtra("west", savingArea.southwest.longitude);
			intent.putExtra("east", savingArea.northeast.longitude);
			intent.putExtra("south", savingArea.southwest.latitude);
			startActivity(intent);

			// Turned off before the snapshot. SnapshotCallback turns it back on once the bitmap is
			// ready.
			map.setMyLocationEnabled(false);

			// The selected layers go to SnapshotCallback, which removes them from MapLayerManager
			// after the snapshot is taken.
			Set<MapLayer> selectedMapLayers = MapLayerManager.getInstance()
					.extractSelectedLayers();
			if (selectedMapLayers.contains(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER)) {
				Toast.makeText(
						getActivity(),
						R.string.Hinweis__Die_aktuelle_Lawinenlage_steht_offline_nicht_zur_Verfuegung,
						Toast.LENGTH_LONG).show();
			}

			// Markers are cleared before takeSnapshot is called, so they are gone from the map
			// when the snapshot is taken.
			mf.getMarkerManager().clear();

			// start taking a screenshot of the map
			map.takeSnapshot(new SnapshotCallback(this, selectedMapLayers, mf,
					snapshot));

		} else {
			Toast.makeText(
					getActivity(),
					R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_,
					Toast.LENGTH_LONG).show();
		}
	}

	private BaseMapFragment getBaseMapFragment() {
		return (BaseMapFragment)getActivity().getSupportFragmentManager().findFragmentByTag("basemap");
	}

	/**
	 * The saving area is read before mode.finish(), and every item, save or not, ends the mode.
	 * That triggers onDestroyActionMode.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.save_menu_item) {
			startSaving(savingView.getSavingArea());
		}
		mode.finish();
		return true;
	}

	/**
	 * setHasOptionsMenu(true) is what makes the framework call onCreateOptionsMenu and
	 * onPrepareOptionsMenu here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		offlineAllowed = AppConfig2.getOptionsProvider().isOfflineFunctionalityIncluded();
		setHasOptionsMenu(true);
	}

	/**
	 * Returning true lets the mode be created with the inflated save item as its only action.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.save_menu, menu);
		MenuItem item = menu.findItem(R.id.save_menu_item);
		if (item != null) {
			item.setTitle(R.string.Offline_speichern);
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item is inflated only if it is absent, which avoids duplicates when the menu is
		// built again. If offline use is not allowed it is removed entirely, so
		// onPrepareOptionsMenu then finds null.
		if (menu.findItem(R.id.download_menu_item) == null) {
			inflater.inflate(R.menu.download_menu, menu);
			if (!offlineAllowed) {
				menu.removeItem(R.id.download_menu_item);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.standard_map_fragment, container, false);
		savingView = (MapSavingView) v.findViewById(R.id.mapSavingView);
		// The base map fragment is added only on first creation, because on recreation the
		// fragment manager restores it. In that case only the pending flag is read back.
		if (savedInstanceState == null) {
			BaseMapFragment bmf = new BaseMapFragment();
			if (getArguments() != null) {
				bmf.setArguments(getArguments());
			}
			this.getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.baseMapFragmentContainer, bmf, "basemap")
				.commit();
		} else {
			pendingActionMode = savedInstanceState.getBoolean("enableActionMode", false);
		}
		return v;
	}

	/**
	 * Undoes the visible parts of enterPendingActionMode.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		savingView.setVisibility(View.GONE);
		BaseMapFragment mf = getBaseMapFragment();
		mf.showMapControls();
	}

	/**
	 * Only the download item is consumed; returning false for others leaves them to other
	 * handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		int itemId = item.getItemId();
		if (itemId == R.id.download_menu_item) {
			onDownloadRequested();
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the action menu was not changed.
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem download = menu.findItem(R.id.download_menu_item);
		if (download != null) {
			// Visibility follows the current layer group, so the item is hidden whenever
			// saveMapOffline would refuse to save.
			download.setVisible(MapLayerManager.getInstance().isCurrentGroupEnabled());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up a request that arrived while paused or that was restored from saved state.
		enterPendingActionMode();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so that a request that has not yet been entered survives recreation and is read
		// back in onCreateView.
		outState.putBoolean("enableActionMode", pendingActionMode);
		super.onSaveInstanceState(outState);
	}
}
