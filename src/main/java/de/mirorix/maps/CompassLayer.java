/*
 * Shows a compass overlay view that follows device orientation. The constructor inflates the
 * layout and finds its compass graphic and two labels. start registers this object with the
 * orientation tracker and stop unregisters it, so updates arrive only between those two calls.
 * Each update writes the azimuth both as degrees and as a localized direction name, and turns the
 * compass graphic against the heading. setLocation passes positions to the tracker for its
 * geomagnetic field.
 */
package de.mirorix.maps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.app.orientation.OrientationListener;
import com.app.orientation.OrientationTracker;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.util.LocalizedLabels;

public class CompassLayer implements OrientationListener {

    private OrientationTracker sensor;
    private View               view;
    private CompassView        compassView;
    private TextView directionText;
    private TextView degreesText;

    public CompassLayer(Activity activity) {
        this(activity, new OrientationTracker(activity));
    }

    public CompassLayer(Activity activity, OrientationTracker sensor) {
        this.sensor = sensor;

        view = View.inflate(activity, R.layout.compass_layer, null);
        compassView = (CompassView) view.findViewById(R.id.compassLayerCompassView);
        directionText = (TextView) view.findViewById(R.id.compassLayerDirection);
        degreesText = (TextView) view.findViewById(R.id.compassLayerDegrees);
    }

    public CompassLayer start() {
        sensor.addOrientationListener(this);
        return this;
    }

    @Override
    public void onOrientation(int azimuthInDegrees, float pitch, float roll) {
        Context ctx = MyApplication.getAppContext();
        String direction = LocalizedLabels.directionName(ctx, azimuthInDegrees);

        // The degree sign is appended to the integer azimuth, so 270 becomes "270°".
        degreesText.setText(Integer.toString(azimuthInDegrees).concat("\u00B0"));
        directionText.setText(direction);
        // The graphic is turned opposite to the heading: an azimuth of 90 rotates it by -90.
        compassView.setCompassRotation(-azimuthInDegrees);
        compassView.invalidate();
    }

    public void setLocation(Location location) {
        sensor.updateGeomagneticField(location);
    }

    public CompassLayer stop() {
        sensor.removeOrientationListener(this);
        return this;
    }

    public View getView() {
        return view;
    }

}
