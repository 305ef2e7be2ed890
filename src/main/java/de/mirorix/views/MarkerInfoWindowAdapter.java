/*
 * Builds info window views for map markers. It inflates one layout once and rewrites its title,
 * snippet and delete icon for each marker, so every call returns the same view instance.
 * getInfoWindow returns an empty view for a marker with a null or empty title, and null otherwise.
 * The two contents methods fill the shared layout, one with the delete icon always hidden.
 */
package de.mirorix.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.alpregio.Emsland.R;

public class MarkerInfoWindowAdapter {
	private View emptyView;
	private LinearLayout infoWindowView;
	private TextView titleView;
	private TextView snippetView;
	private ImageView deleteButton;

	public MarkerInfoWindowAdapter(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		this.emptyView = inflater.inflate(R.layout.empty_view, null);
		this.infoWindowView = (LinearLayout) inflater.inflate(
				R.layout.gmap_routing_infowindow, null);
		this.titleView = (TextView) this.infoWindowView
				.findViewById(R.id.routingInfoWindowTitle);
		this.snippetView = (TextView) this.infoWindowView
				.findViewById(R.id.routingInfoWindowDescription);
		this.deleteButton = (ImageView) this.infoWindowView
				.findViewById(R.id.routingInfoWindowDelete);
	}

	private View fillInfoWindow(final Marker marker, final int deleteVisibility) {
		this.titleView.setText(marker.getTitle());
		this.snippetView.setText(marker.getSnippet());
		this.deleteButton.setVisibility(deleteVisibility);

		return this.infoWindowView;
	}

	public View getInfoWindow(final Marker marker) {
		if (marker.getTitle() == null || marker.getTitle().equals("")) {
			return this.emptyView;
		} else {
			return null;
		}
	}

	public View getPlainInfoContents(final Marker marker) {
		return fillInfoWindow(marker, View.GONE);
	}

	public View getInfoContents(final Marker marker) {
		// The title must be non-null and non-empty here, because charAt(0) is read. A title of "
		// Home" hides the delete icon, and "Home" shows it.
		return fillInfoWindow(
				marker,
				marker.getTitle().charAt(0) == ' ' ? View.GONE : View.VISIBLE);
	}
}
