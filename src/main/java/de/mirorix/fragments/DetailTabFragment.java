/*
 * Shows one tab of a tour or POI detail screen as an HTML page built by a presenter. The presenter
 * is chosen by the tab type from the fragment arguments and, for the details tab, by the item's
 * own type. ContentPreloader drives loading through createLoader: detail-ready callbacks preload,
 * while detail updates and loaded GPX tracks go straight to show. onResume pulls the current data
 * from the hosting activity, which is either a details tab or a tracking tab activity. The offline
 * tab also gets a save button over its content.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.conditions.ConditionPageBuilder;
import de.mirorix.conditions.ElevationProfileTemplate;
import de.mirorix.conditions.GpxTrackStatistics;
import de.mirorix.conditions.HtmlPage;
import de.mirorix.conditions.LiftsTemplate;
import de.mirorix.conditions.OfferTemplate;
import de.mirorix.conditions.OfflineTabTemplate;
import de.mirorix.conditions.PoiTemplate;
import de.mirorix.conditions.SkiresortPage;
import de.mirorix.conditions.TourTemplate;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.tracking.TrackingTabActivity;

public class DetailTabFragment extends ContentPreloader implements TourDetailListener, GpxTrackListener {
	/**
	 * Set once in onCreate from the "IDetailsFragment-tabtype" argument; createPresenter switches
	 * on it, so it is read only after onCreate has run.
	 */
	private TourDetailTab type;
	
	@Override
	protected HtmlPage createLoader(Object item) {
		// The preloaded item must be a DetailedTourOrPoi or null; any other type fails the cast
		// with a ClassCastException.
		return createPresenter((DetailedTourOrPoi) item);
	}
	
	@Override
	public void onDetailReady(DetailedTourOrPoi item) {
		super.preload(item);
	}
	
	@Override
	public void onTrackLoaded(GPXTrack detailedtour) {
		super.show(detailedtour);
	}

	@Override
	public void onDetailUpdated(
			DetailedTourOrPoi detailedtour) {
		super.show(detailedtour);
	}
	
	/**
	 * Returns null for a null item and for a tab type the switch does not list. Example: a DETAILS
	 * tab with a TRACK item gets a TourTemplate, and a DETAILS tab with an item type not listed
	 * falls to PoiTemplate.
	 */
	protected HtmlPage<DetailedTourOrPoi> createPresenter(DetailedTourOrPoi item) {
		HtmlPage<DetailedTourOrPoi> presenter = null;
		if (item != null) {
			switch (type) {

				case ELEVATIONPROFILE:
					presenter = new ElevationProfileTemplate(getActivity());
					break;
				case LIFTS:
					presenter = new LiftsTemplate(getActivity());
					break;
				case DETAILS:
					switch (item.getType()) {
						case OFFER:
							presenter = new OfferTemplate(getActivity());
							break;
						case CONDITION:
							presenter = new ConditionPageBuilder(getActivity());
							break;
						case SKIRESORT:
							presenter = new SkiresortPage(getActivity());
							break;
						// PLANNED, TRACK and TOUR items share the tour presenter.
						case PLANNED:
						case TRACK:
						case TOUR:
							presenter = new TourTemplate(getActivity());
							break;
						default:
							presenter = new PoiTemplate(getActivity());
							break;
					}
					break;
				case OFFLINE:
					presenter = new OfflineTabTemplate(getActivity());
					break;
				case TRACK_STATISTIC:
					presenter = new GpxTrackStatistics(getActivity());
					break;
			}
		}
		
		return presenter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// TourDetailTab.valueOf throws when the string is null or is not a constant name, so every
		// instance needs this argument set to a valid tab name.
		type = TourDetailTab.valueOf(getArguments() != null ? getArguments().getString("IDetailsFragment-tabtype") : null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Only the offline tab gets the button. The cast below requires the root view from
		// ContentPreloader to be a FrameLayout, or it throws.
		if (type == TourDetailTab.OFFLINE) {
			Button offlineButton = new Button(getActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			// LayoutParams margins are in pixels, so this is 15 px on the left, right and bottom,
			// not 15 dp.
			params.setMargins(15, 0, 15, 15);
			offlineButton.setText(R.string.Offline_speichern);
			offlineButton.setLayoutParams(params);
			offlineButton.setOnClickListener(new OfflineSaveClickListener(this));
			((FrameLayout)rootView).addView(offlineButton);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		final FragmentActivity activity = getActivity();
		// The host activity decides the data source: the details activity supplies a
		// DetailedTourOrPoi, the tracking activity a GPXTrack.
		if (activity instanceof DetailsTabActivity) {
			final DetailedTourOrPoi data = ((DetailsTabActivity)activity).getDetails();
			// Data is shown only while hasUrl() reports false, so a page that is already loaded is
			// not rebuilt on every resume.
			if (!hasUrl() && data != null) {
				show(data);
			}
		} else if (activity instanceof TrackingTabActivity) {
            final GPXTrack track = ((TrackingTabActivity) activity).getTrack();
            if (track != null) {
                show(track);
            }
		}

		super.onResume();
	}
}
