/*
 * Renders a GPX waypoint row as a title plus a three-line text block. The lines are formatted
 * coordinates, altitude, and then either the viewing direction for photo waypoints or the distance
 * from the current device location for plain ones. Photo waypoints also show their image, while
 * other waypoints hide the icon. Integer.MAX_VALUE in altitude or heading marks a value that is
 * not known.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.location.CoordinateFormatter;
import de.mirorix.location.DistanceUtils;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.util.LocalizedLabels;

import java.util.Locale;

/**
 * GpxWaypointViewHolder
 */
class GpxWaypointViewHolder extends BaseViewHolder<GPXWaypoint> {
  private ImageView iconView;
  private TextView titleView;
  private TextView distanceView;

  final GpxWaypointAdapter adapter;

  public GpxWaypointViewHolder(GpxWaypointAdapter adapter, Context context, ViewGroup parent) {
    super(R.layout.gpx_list_item, context, parent);
    this.adapter = adapter;
    iconView = (ImageView) getLayoutHolder().findView(R.id.gpxItemIcon);
    titleView = (TextView) getLayoutHolder().findView(R.id.gpxItemTitle);
    distanceView = (TextView) getLayoutHolder().findView(R.id.gpxItemDistance);
  }

  @Override
  public void bind(GPXWaypoint waypoint, int position) {
    final String coords = CoordinateFormatter.formatWaypoint(waypoint);
    String alt = resolveString(R.string.Hoehe_ueber_NN__);
    // Integer.MAX_VALUE marks a missing altitude and produces the no-data text. For example, an
    // altitude of 412 gives the label followed by "412 m".
    if (waypoint.getAltitude() == Integer.MAX_VALUE) {
      alt += resolveString(R.string.Keine_Angabe);
    } else {
      alt += Integer.toString(waypoint.getAltitude()) + " m";
    }

    String distString = "";
    // Photo rows load their image by id and replace the distance line with the viewing direction.
    // Plain waypoints hide the icon instead.
    if (waypoint instanceof GPXImage) {
      final GPXImage image = (GPXImage) waypoint;
      iconView.setVisibility(View.VISIBLE);
      loadImage(image.getId(), iconView);
      distString = resolveString(R.string.Blickrichtung__) + " ";
      if (image.getHeading() == Integer.MAX_VALUE) {
        distString += resolveString(R.string.Keine_Angabe);
      } else {
        // A heading of 90 shows as "90° (", then the direction name LocalizedLabels returns for
        // 90, then ")".
        distString += Integer.toString(image.getHeading()) + "° (" + LocalizedLabels.directionName(getContext(), image.getHeading()) + ")";
      }
    } else {
      iconView.setVisibility(View.GONE);
      // calculate distance
      final Location poi = new Location("POI");
      final double lon = waypoint.getLongitude();
      final double lat = waypoint.getLatitude();
      final Location center = LocationTracker.getInstance().getLocation();

      distString = resolveString(R.string.Entfernung__);
      // A latitude or longitude of exactly zero, or no current fix, yields the no-data text. This
      // means a point lying on the equator or the prime meridian also shows no distance.
      if (lon != 0 && lat != 0 && center != null) {
        poi.setLongitude(lon);
        poi.setLatitude(lat);
        distString += DistanceUtils.formatDistance(center, poi);
      } else {
        distString += resolveString(R.string.Keine_Angabe);
      }
    }

    titleView.setText(waypoint.getTitle());
    // The coordinates, altitude and direction or distance lines are joined with newlines into the
    // single distance view.
    distanceView.setText(String.format(Locale.getDefault(), "%s\n%s\n%s", coords, alt, distString));
  }
}
