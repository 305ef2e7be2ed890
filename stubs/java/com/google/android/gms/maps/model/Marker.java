// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), written from the app's callers.
package com.google.android.gms.maps.model;

/**
 * A marker the app added to the stand-in map. Two Marker objects are equal when they stand for the
 * same marker (same id), so markers work as map keys.
 */
public final class Marker {
    private final transient MapObjectHost host; // transient: the app writes its overlays with Gson (AvalancheReportMapLayer)
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private boolean flat;
    private float rotation;
    private boolean draggable;
    private boolean visible;
    private boolean removed;

    public Marker(MapObjectHost host, String id, MarkerOptions options) {
        this.host = host;
        this.id = id;
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position cannot be null");
        }
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.flat = options.isFlat();
        this.rotation = options.getRotation();
        this.draggable = options.isDraggable();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * The library's Marker has no getIcon, getAnchorU or getAnchorV, so code calling them will not
     * compile against it; its setAnchor, setFlat, setAlpha, setZIndex, setTag and getTag are
     * absent here.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isFlat() {
        return flat;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public void showInfoWindow() {
        if (!removed && visible) {
            host.onShowInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        if (!removed) {
            host.onHideInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() {
        return !removed && host.isInfoWindowShown(this);
    }

    public void remove() {
        if (!removed) {
            host.onHideInfoWindow(this);
            removed = true;
            host.onRemoved(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && id.equals(((Marker) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Marker{" + id + ", " + position + ", title=" + title + "}";
    }
}
