/*
 * Shows ArPoints as markers on a Google map held in a child SupportMapFragment and displays
 * altitude, distance and coordinates of the tapped marker. The mode from the arguments picks the
 * marker icons; onActivityCreated adds the map fragment, and onResume fetches and configures the
 * map once and then reloads the points. setPoints starts a MarkerLoadTask, which reads points,
 * defaultIcon, map, markers and selectedTitle from this fragment and calls showMarkerInfo back for
 * the remembered selection. Marker clicks reset the previous selection's icon and fill the info
 * panel, which fades in only when it was hidden.
 */
package de.mirorix.augmentedreality;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.location.CoordinateFormatter;
import de.mirorix.location.DistanceUtils;
import de.mirorix.location.LocationTracker;
import de.mirorix.util.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MountainMapFragment extends BaseFragment implements OnMarkerClickListener {
	/**
	 * Null until onResume obtains it; setPoints loads nothing while it is null.
	 */
	GoogleMap map;
	List<ArPoint> points;
	/**
	 * Markers added by the current load, kept so onMarkerClick can find the previous selection and
	 * the next load's onPreExecute can remove them.
	 */
	List<Marker> markers;
	BitmapDescriptor defaultIcon;
	String selectedTitle = null; // the latest clicked mountain
	/**
	 * The latest load; on each setPoints call with a map present, the previous one is cancelled
	 * and a new one started.
	 */
	private AsyncTask<Void, Void, List<MarkerOptions>> loadTask;
	private Mode mode;
	private TextView altitudeView; // where the altitude of the selected mountain is displayed
	private TextView distanceView; // where the distance to the selected mountain is displayed
	private TextView latitudeView; // where the latitude of the selected mountain is displayed
	private TextView longitudeView; // where the longitude of the selected mountain is displayed
	private BitmapDescriptor highlightedIcon;

	/**
	 * Stores the mode by its enum name under "armode", which onCreate turns back into a Mode with
	 * valueOf.
	 */
	public static MountainMapFragment newInstance(Mode mode) {
		MountainMapFragment mmf = new MountainMapFragment();
		Bundle args = new Bundle();
		args.putString("armode", mode.name());
		mmf.setArguments(args);
		return mmf;
	}

	void showMarkerInfo(final Marker marker) {

		// The four info fields share one parent layout, which stays GONE until a marker is first
		// shown.
		final LinearLayout container = (LinearLayout) altitudeView.getParent();

		if (container.getVisibility() == View.GONE) {
			Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
			fadeInAnimation.setAnimationListener(new FadeInListener(this));
			container.setVisibility(View.VISIBLE);
			container.startAnimation(fadeInAnimation);
		}
		
		// Highlights the point on the map and fills in the altitude and distance fields
		marker.setIcon(highlightedIcon);
		selectedTitle = marker.getTitle();
		// The snippet is "altitude,distance" as written by MarkerLoadTask; e.g. "2962.0,12345.6"
		// shows "2962 m", the cast dropping the fraction.
		int altitude = (int) Double.parseDouble(marker.getSnippet().split(",")[0]);		
		String distance = DistanceUtils.formatDistance(Double.parseDouble(marker.getSnippet().split(",")[1]));
		altitudeView.setText(altitude + " m");
		distanceView.setText(distance);

		String latitude = CoordinateFormatter.formatLatitude(marker.getPosition().latitude);		
		String longitude = CoordinateFormatter.formatLongitude(marker.getPosition().longitude);
		latitudeView.setText(latitude);
		longitudeView.setText(longitude);
		
		try {
			// Cuts the title at its last "(", so "Peak (East)" becomes "Peak " with the trailing
			// space kept; any failure here or in setTitle is only printed.
			String title = marker.getTitle().contains("(") ? marker.getTitle().substring(0, marker.getTitle().lastIndexOf("(")) : marker.getTitle();
			setTitle(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSelectedTitle(String title) {
		this.selectedTitle = title;
	}

	public void setPoints(List<ArPoint> points) {

		this.points = points;

		// With no map or no points only the list is stored; onResume calls back here once the map
		// exists.
		if (map != null && this.points != null && this.points.size() > 0) {
			if (loadTask != null) {
				// there was an asyncTask, it's pointless now.
				loadTask.cancel(false);
			}

			loadTask = new MarkerLoadTask(this);
			loadTask.execute();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");

		// create the map fragment if it does not exist yet
		if (mapFragment == null) {
			// Reset so onResume fetches the map from the newly added fragment.
			map = null;
			mapFragment = SupportMapFragment.newInstance();
			// The "mapFragment" tag is how onActivityCreated and onResume find this fragment
			// again, so all three uses must match.
			fm.beginTransaction().add(R.id.mountain_map_fragment_container, mapFragment, "mapFragment").commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			// Without arguments the fragment falls back to PEAK_FINDER; an unknown name makes
			// valueOf throw.
			mode = Mode.valueOf(getArguments().getString("armode"));
		} else {
			mode = Mode.PEAK_FINDER;
		}
		
		markers = new ArrayList<Marker>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mountain_map_fragment, container, false);
		
		altitudeView = (TextView) rootView.findViewById(R.id.textview_mountain_map_fragment_altitude);
		distanceView = (TextView) rootView.findViewById(R.id.textview_mountain_map_fragment_distance);
		latitudeView = (TextView) rootView.findViewById(R.id.textview_mountain_map_fragment_latitude);
		longitudeView = (TextView) rootView.findViewById(R.id.textview_mountain_map_fragment_longitude);
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removes every marker from the map; the markers list is left as is and emptied by the
		// next load's onPreExecute.
		if (map != null) {
			map.clear();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// reset the child fragment manager via reflection
		try {
			// Clears the support library Fragment's private child manager field; if the field is
			// missing or inaccessible the exception is rethrown, so detaching fails.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// The previous selection is found by title alone, and only the first matching marker gets
		// its default icon back.
		if (selectedTitle != null) {
			// Reset last selected marker
			for (Marker m : markers) {
				if (m.getTitle().equals(this.selectedTitle)) {
					m.setIcon(defaultIcon);
					break;
				}
			}
		}

		showMarkerInfo(marker);

		// Returning true consumes the click, so the map's default marker behaviour does not run.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Setup runs only while map is null, so icons, location source, UI settings and the click
		// listener are applied once per map.
		if (map == null) {
			DebugLog.error(getClass(), "mMap was null");
			FragmentManager fm = getChildFragmentManager();
			SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");
			map = fragment.getMap();
			// Without a map nothing is configured or loaded; the next onResume tries again.
			if (map == null) {
				DebugLog.error(getClass(), "GoogleMap cant be obtained -> Google Play Services not installed.");
				return;
			}
			
			// The mode selects the icon pair used for normal and selected markers.
			switch (mode) {
			case PEAK_FINDER:
				highlightedIcon = BitmapDescriptorFactory.fromResource(R.drawable.mountain_highlighted);
				defaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.mountain_foreground);
				break;
			case TOURORPOIS:
				highlightedIcon = BitmapDescriptorFactory.fromResource(R.drawable.ar_eye_highlighted);
				defaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.ar_eye_black);
				break;
			}

			// The user's location dot is fed by LocationTracker instead of the map's own provider.
			map.setLocationSource(LocationTracker.getInstance());
			map.setMyLocationEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setCompassEnabled(true);
			map.setOnMarkerClickListener(this);
		}
		// Reloads on every resume so markers reappear after onDestroyView cleared the map.
		if (points != null && points.size() > 0) {
			setPoints(points);
		}
	}

}
