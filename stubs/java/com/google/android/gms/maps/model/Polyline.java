// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Polyline), written from the app's callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final transient MapObjectHost host; // transient: the app writes its overlays with Gson (AvalancheReportMapLayer)
    private final String id;
    private List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private boolean visible;
    private boolean removed;

    /**
     * Copies points, width, color, zIndex and visibility from the options but not geodesic, so a
     * line in this stub never carries the geodesic setting, which the real map honours by drawing
     * great-circle segments.
     */
    public Polyline(MapObjectHost host, String id, PolylineOptions options) {
        this.host = host;
        this.id = id;
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    /** A copy of the points; changing it does not change the line. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.onRemoved(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Polyline && id.equals(((Polyline) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
