/*
 * Shows avalanche report data in three tabs: an alphabetical list, a map and a list by distance.
 * The report is fetched by AvalancheReportLoadTask, which is started on creation without forcing
 * and again with forcing when a refresh is requested. The field holds only the newest task: an
 * unfinished earlier task is cancelled before a new one starts, and any task still held is
 * cancelled on destroy.
 */
package de.mirorix.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.AvalancheListListener;
import de.mirorix.fragments.AvalancheReportListFragment;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.TourSortOption;
import de.mirorix.fragments.TrackingListener;
import de.mirorix.maps.MapLayer;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.ui.FragmentTab;
import de.mirorix.ui.TabsActivity;

public class AvalancheReportActivity extends TabsActivity implements
		TrackingListener, AvalancheListListener
{
	/**
	 * Holds the newest load task, or null when none has been started or it was cancelled on
	 * destroy.
	 */
	private com.drasator.common.AsyncJob<Void, Void, AvalancheReport> loadTask;

	/**
	 * Example: a refresh during the initial load cancels that load with cancel(false) and starts a
	 * forced one, so at most one task is referenced at a time.
	 */
	private void loadReport(final boolean forceLoad)
	{
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			loadTask.cancel(false);
			loadTask = null;
		}
		loadTask = new AvalancheReportLoadTask(this, forceLoad);
		loadTask.runOnPool(new Void[0]);
	}

	/**
	 * Both list tabs use the same fragment class and differ only in the sort option name passed as
	 * "IDetailListFragment-tabtype". The map tab hides both panels, limits the layers to three,
	 * and starts at a fixed coordinate at the lowest zoom of the avalanche layer's range.
	 */
	private void setupTabs()
	{
		final Bundle args1 = new Bundle();
		args1.putString("IDetailListFragment-tabtype",
				TourSortOption.ALPHABET.name());
		final FragmentTab ALPHABET_TAB = new FragmentTab(getString(R.string.Alphabet),
				"list_alphabet", AvalancheReportListFragment.class, args1);
		final Bundle args2 = new Bundle();
		args2.putString("IDetailListFragment-tabtype",
				TourSortOption.DISTANCE.name());
		final FragmentTab DISTANCE_TAB = new FragmentTab(getString(R.string.Entfernung),
				"list_distance", AvalancheReportListFragment.class, args2);
		final Bundle args3 = new Bundle();
		args3.putBoolean("hide_content_panel", true);
		args3.putBoolean("hide_my_map_panel", true);
		args3.putStringArray("map_layer_names", new String[] {
				MapLayer.OUTDOORACTIVE_WINTER.name(),
				MapLayer.MIRORIX_OSM_WINTER.name(),
				MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.name() });
		final CameraPosition position = CameraPosition
				.builder()
				.target(new LatLng(47.175731, 12.78418))
				.zoom(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER.getZoomRange().getMin())
				.build();
		args3.putParcelable("map_camera_position", position);
		final FragmentTab MAP_TAB_AVALANCHE = new FragmentTab(getString(R.string.Karte),
				"map", MapFragment.class, args3);
		// Tab order as shown: alphabet, map, distance.
		final FragmentTab[] tabs = { ALPHABET_TAB, MAP_TAB_AVALANCHE,
				DISTANCE_TAB };

		addTabs(tabs);
	}

	@Override
	public void setTrackingEnabled(final boolean active)
	{
		if (active)
		{
			hideActionBar();
		}
		else
		{
			showActionBar();
		}
	}

	/**
	 * Intentionally empty; rotation does not change this screen.
	 */
	@Override
	public void setRotationEnabled(final boolean active)
	{
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_toolbar_tabs;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Lawinenlage);
		setupTabs();
		loadReport(false);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels a load that may still be running, so it is not left referenced after the
		// activity is gone.
		if (loadTask != null)
		{
			loadTask.cancel(false);
			loadTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void clearRoute()
	{
	}

	@Override
	public void onRefreshRequested()
	{
		loadReport(true);
	}
}
