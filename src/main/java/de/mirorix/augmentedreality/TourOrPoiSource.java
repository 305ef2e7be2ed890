package de.mirorix.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.TourOrPoiParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The tours and POIs of a list, shown in the AR view; a tapped marker gives its object id.
 */
public class TourOrPoiSource extends PoiSource {

    private final Context context;

    private final List<TourOrPoiParcelable> items;

    public TourOrPoiSource(Context context, ArrayList<TourOrPoiParcelable> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<TourOrPoiParcelable>();
    }

    @Override
    protected List<ArPoint> fetchPois() {
        final Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ar_eye_black);
        final List<ArPoint> result = new ArrayList<ArPoint>();
        for (TourOrPoiParcelable item : items) {
            if (item == null || item.getTitle() == null || (item.getLatitude() == 0 && item.getLongitude() == 0)) {
                continue;
            }
            // altitude 0 means unknown: the marker then follows the viewer's altitude
            result.add(new LabeledBitmapMarker(context, item.getTitle(), item.getLatitude(), item.getLongitude(),
                    item.getAltitude(), -1, icon, item.getId()));
        }
        return result;
    }

    @Override
    protected int getRefreshDistance() {
        return 500;
    }
}
