/*
 * Shows a sliding panel inside a map fragment that lists POIs grouped by basket, with a spinner
 * for picking the basket. onCreate starts a BasketFilterTask whose callbacks onBasketLoaded,
 * onPoisLoaded and onFinished fill two shared maps: poisById holds one POI object per id across
 * all baskets, and idsByBasket holds each basket's id list, which stays null until that basket's
 * POIs arrive. Tapping a POI toggles its selection, redraws the list and the spinner counts, and
 * queues the change on a SelectionSyncTask, which updates the map markers and the basket store off
 * the UI thread. onDestroy cancels the loader and shuts the sync task down.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.adapters.DetailedTourOrPoiAdapter;
import de.mirorix.adapters.SelectableAdapter;
import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketFilterTask;
import de.mirorix.api.BasketLoadListener;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.framework.InflatedView;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LayoutUtils;
import de.mirorix.views.SlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MyMapPanelFragment extends RecyclerListFragment<DetailedTourOrPoi> implements AdapterView.OnItemSelectedListener,
		BasketLoadListener {
	private Spinner basketSpinner;
	BasketSpinnerAdapter adapter2;
	BaseMapFragment parentFragment;

	/**
	 * One shared instance per POI id, where the first object seen for an id wins, so a selection
	 * toggle shows in every basket containing that POI.
	 */
	private Map<String, DetailedTourOrPoi> poisById;
	/**
	 * Insertion-ordered so the spinner lists baskets in the order they were announced; a null
	 * value means that basket's POIs have not arrived yet.
	 */
	private Map<de.mirorix.api.BasketEntry, String[]> idsByBasket;
	private BasketFilterTask basketLoader;
	private SelectionSyncTask selectionHandler;
	private SlidingDrawer drawer;
	private TextView headerView;

	/**
	 * Attaches a new panel to the parent's container only when both the user's view preference and
	 * the app configuration allow it; otherwise nothing is shown.
	 */
	public static void showIn(final BaseMapFragment parent) {
		if (Services.getViewPreferences().isShowMyMap() && AppConfig2.isMyMapShown()) {
			final MyMapPanelFragment _this = new MyMapPanelFragment();
			parent.getChildFragmentManager().beginTransaction().replace(R.id.my_map_panel_fragment_container, _this).commit();
		}
	}

	/**
	 * Resolves the basket's ids through poisById and skips ids with no known POI, so an unknown or
	 * not-yet-loaded basket gives an empty set; a fresh set is built on each call.
	 */
	Set<DetailedTourOrPoi> getPoisForBasket(BasketEntry selectedBasket) {
		final Set<DetailedTourOrPoi> content = new HashSet<>();
		final String[] refs = idsByBasket.get(selectedBasket);
		if (refs != null) {
			for (final String s : refs) {
				final DetailedTourOrPoi poi = poisById.get(s);
				if (poi != null) {
					content.add(poi);
				}
			}
		}
		return content;
	}

	@Override
	protected int getDividerColor() {
		return R.color.dark_gray;
	}

	@Override
	protected SelectableAdapter<DetailedTourOrPoi> createAdapter(final Context context) {
		return new DetailedTourOrPoiAdapter(context);
	}

	/**
	 * Registers every basket with a null id list so the spinner can show it before its POIs load.
	 * If the view does not exist yet, onViewCreated attaches adapter2 later.
	 */
	@Override
	public void onBasketLoaded(final BasketEntry[] baskets) {
		for (final de.mirorix.api.BasketEntry basket : baskets) {
			idsByBasket.put(basket, null);
		}
		adapter2 = new BasketSpinnerAdapter(this, getContext());
		adapter2.setItems(idsByBasket.keySet());
		if (basketSpinner != null) {
			basketSpinner.setAdapter(adapter2);
			basketSpinner.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPoisLoaded(final de.mirorix.api.BasketEntry sender, final DetailedTourOrPoi[] list) {
		// Only baskets announced by onBasketLoaded are filled in; any other sender is dropped from
		// the map and from the spinner in the else branch.
		if (idsByBasket.containsKey(sender)) {
			final Set<DetailedTourOrPoi> selectedPois = new HashSet<>();
			final String[] ids = new String[list.length];
			for (int i = 0; i < ids.length; i++) {
				final DetailedTourOrPoi poi = list[i];
				poi.setProvideAdditionalMapData(true);
				final String id = poi.getId();
				ids[i] = id;
				// An id already in poisById keeps its first POI object, and only newly registered
				// selected POIs are collected, so a POI shared by two baskets gets one marker.
				synchronized (poisById) {
					if (!poisById.containsKey(id)) {
						poisById.put(id, poi);
						if (poi.isSelected()) {
							selectedPois.add(poi);
						}
					}
				}
			}
			if (!selectedPois.isEmpty()) {
				parentFragment.getMarkerManager().addItems(selectedPois);
				parentFragment.getMarkerManager().startClustering(true);
			}
			// Storing the ids marks the basket as loaded, which onBasketSelected checks; the
			// spinner is then redrawn so its counts include this basket.
			idsByBasket.put(sender, ids);
			adapter2.notifyDataSetChanged();
			// If the user is already viewing this basket, its list is filled now in place of the
			// progress indicator.
			if (basketSpinner != null && basketSpinner.getSelectedItem().equals(sender)) {
				onBasketSelected(sender);
			}
		} else {
			idsByBasket.remove(sender);
			adapter2.removeBasket(sender);
			adapter2.notifyDataSetChanged();
		}
	}

	@Override
	public void onFinished() {
		setProgressVisible(false);
		// With no baskets at all, the spinner stays hidden.
		if (idsByBasket.isEmpty()) {
			basketSpinner.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.my_map_panel_fragment;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayoutForOrientation(newConfig);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent must be a BaseMapFragment, as showIn arranges; its marker manager and view
		// are used throughout.
		parentFragment = (BaseMapFragment) getParentFragment();
		// Both maps must exist before the loader starts, because its callbacks write into them.
		idsByBasket = new LinkedHashMap<>();
		poisById = new HashMap<>();
		basketLoader = new BasketFilterTask(getActivity(), this);
		basketLoader.setIncludeSelected(true);
		basketLoader.addFilters(new BasketType[]{BasketType.MYCOMMENTS, BasketType.MYCONDITIONS});
		basketLoader.runOnPool(new Void[0]);

		// The sync task runs for the fragment's whole life, waiting for selection changes until
		// onDestroy shuts it down.
		selectionHandler = new SelectionSyncTask(this, getActivity());
		selectionHandler.runOnPool(new Void[0]);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rawView = super.onCreateView(inflater, container, savedInstanceState);
		final InflatedView view = new InflatedView(rawView);
		headerView = (TextView) view.findView(R.id.my_map_panel_textview_header);
		basketSpinner = (Spinner) view.findView(R.id.my_map_panel_spinner);
		// Stays hidden until onBasketLoaded supplies an adapter.
		basketSpinner.setVisibility(View.INVISIBLE);
		basketSpinner.setOnItemSelectedListener(this);
		return view.getView();
	}

	@Override
	public void onDestroy() {
		// Cancels without interrupting, and only when the loader has not already finished.
		if (basketLoader.getStatus() != AsyncTask.Status.FINISHED) {
			basketLoader.cancel(false);
		}
		// Writes any still-queued selection changes to the basket store and stops the worker.
		selectionHandler.shutdown();
		super.onDestroy();
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The position indexes adapter2, whose items are the keys of idsByBasket in insertion
		// order.
		final de.mirorix.api.BasketEntry entry = (de.mirorix.api.BasketEntry) adapter2.getItem(position);
		DebugLog.debug(getClass(), "basket spinner: selected item at " + position);
		onBasketSelected(entry);
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applied on resume because the orientation may differ from when the layout was last
		// adjusted.
		updateLayoutForOrientation(getResources().getConfiguration());
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The drawer belongs to the parent's layout, not this fragment's, so the parent's view
		// must exist by now.
		drawer = (SlidingDrawer) parentFragment.getView().findViewById(R.id.my_map_panel_drawer);
		drawer.setVisibility(View.VISIBLE);
		final ViewToggle vt = new ViewToggle(parentFragment, R.id.map_content_panel_drawer);
		drawer.setOnDrawerOpenListener(vt);
		drawer.setOnDrawerCloseListener(vt);

		// Covers baskets that loaded before the view existed, when onBasketLoaded had no spinner
		// to attach the adapter to.
		if (basketSpinner.getAdapter() == null && adapter2 != null) {
			basketSpinner.setAdapter(adapter2);
			basketSpinner.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(final DetailedTourOrPoi poi) {
		super.onItemClick(poi);
		// Toggles first so that refresh and the spinner counts use the new state, then queues that
		// same state for syncing.
		poi.setSelected(!poi.isSelected());
		refresh();
		adapter2.notifyDataSetChanged();
		selectionHandler.enqueue(poi, poi.isSelected());
	}

	private void onBasketSelected(final de.mirorix.api.BasketEntry entry) {
		// A null id list means the basket's POIs are still loading, so progress and an empty list
		// are shown until onPoisLoaded calls back here.
		if (idsByBasket.get(entry) != null) {
			setProgressVisible(false);
			addItems(getPoisForBasket(entry));
		} else {
			setProgressVisible(true);
			addItems(new ArrayList<DetailedTourOrPoi>());
		}
	}

	/**
	 * Landscape shows the header text, hides the handle's first child and sets zero content
	 * margins; portrait does the reverse and sets 65 dp top and bottom margins on the content's
	 * first child. It needs drawer and headerView, so it only works after the view is created.
	 */
	private void updateLayoutForOrientation(final Configuration conf) {
		final LinearLayout headerLayout = (LinearLayout) drawer.getHandle();
		final RelativeLayout contentLayout = (RelativeLayout) drawer.getContent();
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			headerView.setVisibility(View.VISIBLE);
			headerLayout.getChildAt(0).setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getChildAt(0).getLayoutParams();
			params.setMargins(0, 0, 0, 0);
		} else {
			headerView.setVisibility(View.GONE);
			headerLayout.getChildAt(0).setVisibility(View.VISIBLE);
			final int margin = LayoutUtils.dpToPxRounded(getActivity(), 65.0F);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getChildAt(0).getLayoutParams();
			params.setMargins(0, margin, 0, margin);
		}
	}

}
