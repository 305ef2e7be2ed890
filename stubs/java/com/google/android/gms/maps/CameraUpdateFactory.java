// Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdateFactory), written from the app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing);
            }
        });
    }

    /** Fits the bounds into the map view (inside the map padding), keeping padding pixels free on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                // Before the map view has a size, getPaddedWidth and getPaddedHeight fall back to
                // the display's pixel size, so this stub always produces a camera; the library
                // instead throws IllegalStateException when this update is applied before the map
                // has undergone layout.
                return fit(map, bounds, map.getPaddedWidth(), map.getPaddedHeight(), padding);
            }
        });
    }

    /** Fits the bounds into a width x height box at the centre of the map, keeping padding pixels free. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return fit(map, bounds, width, height, padding);
            }
        });
    }

    /** The camera (bearing 0, tilt 0) that shows the bounds as large as fits in the box. */
    static CameraPosition fit(GoogleMap map, LatLngBounds bounds, int width, int height, int padding) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west) {
            east += 360.0;
        }
        double x0 = Projection.mercatorX(west);
        double x1 = Projection.mercatorX(east);
        double yTop = Projection.mercatorY(bounds.northeast.latitude);
        double yBottom = Projection.mercatorY(bounds.southwest.latitude);

        double worldAtZero = Projection.worldSize(0f, map.getDensity());
        double availableW = Math.max(1, width - 2 * padding);
        double availableH = Math.max(1, height - 2 * padding);
        double spanW = (x1 - x0) * worldAtZero;
        double spanH = (yBottom - yTop) * worldAtZero;

        double zoom = map.getMaxZoomLevel();
        if (spanW > 0) {
            zoom = Math.min(zoom, log2(availableW / spanW));
        }
        if (spanH > 0) {
            zoom = Math.min(zoom, log2(availableH / spanH));
        }
        LatLng center = new LatLng(Projection.latitudeOf((yTop + yBottom) / 2), (x0 + x1) / 2 * 360.0 - 180.0);
        return new CameraPosition(center, (float) zoom, 0f, 0f);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
