// Part of the Google Play services maps stand-in (not part of the real API): paints the picture that
// GoogleMap.snapshot hands back. Tiles come from the app's tile overlays (through their caches, so the
// providers are asked off the main thread as the real map does), then polygons, lines and markers go on top.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class SnapshotRenderer {
    /** At most this many tiles per overlay are fetched for one picture. */
    private static final int MAX_TILES = 64;

    private final Context context;
    private final Projection projection;
    private final List<TileOverlay> tileOverlays;
    private final List<Polygon> polygons;
    private final List<Polyline> polylines;
    private final List<Marker> markers;

    SnapshotRenderer(Context context, Projection projection, List<TileOverlay> tileOverlays, List<Polygon> polygons,
                     List<Polyline> polylines, List<Marker> markers) {
        this.context = context;
        this.projection = projection;
        this.tileOverlays = new ArrayList<TileOverlay>(tileOverlays);
        this.polygons = new ArrayList<Polygon>(polygons);
        this.polylines = new ArrayList<Polyline>(polylines);
        this.markers = new ArrayList<Marker>(markers);
    }

    /** Paints the map; may block on the tile providers, so call it off the main thread. */
    Bitmap render() {
        int w = Math.max(1, projection.getWidth());
        int h = Math.max(1, projection.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The picture starts from plain white and only the app's own tile overlays and shapes go
        // on it, so unlike a snapshot from the real map no base map appears underneath.
        canvas.drawColor(Color.WHITE);
        drawTiles(canvas);
        drawPolygons(canvas);
        drawPolylines(canvas);
        drawMarkers(canvas);
        return bitmap;
    }

    private void drawTiles(Canvas canvas) {
        Collections.sort(tileOverlays, new Comparator<TileOverlay>() {
            @Override
            public int compare(TileOverlay a, TileOverlay b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        float zoom = projection.getCamera().zoom;
        int z = Math.max(0, Math.min(21, Math.round(zoom)));
        int count = 1 << z;
        double span = projection.getWorldSize() / count;

        // the screen corners in world pixels give the tile range
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        int[][] corners = { { 0, 0 }, { projection.getWidth(), 0 }, { 0, projection.getHeight() },
                { projection.getWidth(), projection.getHeight() } };
        for (int[] corner : corners) {
            double[] world = toWorld(corner[0], corner[1]);
            minX = Math.min(minX, world[0]);
            maxX = Math.max(maxX, world[0]);
            minY = Math.min(minY, world[1]);
            maxY = Math.max(maxY, world[1]);
        }
        int x0 = (int) Math.floor(minX / span);
        int x1 = (int) Math.floor(maxX / span);
        int y0 = Math.max(0, (int) Math.floor(minY / span));
        int y1 = Math.min(count - 1, (int) Math.floor(maxY / span));

        canvas.save();
        // Only the bearing is applied to the tiles and the camera tilt is ignored, whereas the
        // real map's snapshot shows the tilted view.
        canvas.rotate(-projection.getCamera().bearing, (float) projection.getCenterX(), (float) projection.getCenterY());
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (TileOverlay overlay : tileOverlays) {
            if (!overlay.isVisible()) {
                continue;
            }
            int fetched = 0;
            // At most MAX_TILES tiles per overlay are drawn, so a large view at high zoom can be
            // left partly blank, unlike the real map, which fills every visible tile.
            for (int y = y0; y <= y1 && fetched < MAX_TILES; y++) {
                for (int x = x0; x <= x1 && fetched < MAX_TILES; x++) {
                    fetched++;
                    int tileX = ((x % count) + count) % count;
                    Tile tile;
                    try {
                        tile = overlay.fetchTile(tileX, y, z);
                    } catch (RuntimeException e) {
                        tile = null;
                    }
                    if (tile == null || tile == TileProvider.NO_TILE || tile.data == null || tile.data.length == 0) {
                        continue;
                    }
                    Bitmap image = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    if (image == null) {
                        continue;
                    }
                    float left = (float) (projection.getCenterX() + x * span - projection.getTargetX());
                    float top = (float) (projection.getCenterY() + y * span - projection.getTargetY());
                    canvas.drawBitmap(image, null, new RectF(left, top, (float) (left + span), (float) (top + span)), paint);
                }
            }
        }
        canvas.restore();
    }

    /** Screen pixel to world pixel at the camera zoom (inverse of the projection's rotation). */
    private double[] toWorld(int sx, int sy) {
        double dx = sx - projection.getCenterX();
        double dy = sy - projection.getCenterY();
        double b = Math.toRadians(projection.getCamera().bearing);
        double cos = Math.cos(b);
        double sin = Math.sin(b);
        return new double[] { projection.getTargetX() + dx * cos - dy * sin, projection.getTargetY() + dx * sin + dy * cos };
    }

    private Path path(List<LatLng> points, boolean close) {
        Path path = new Path();
        boolean first = true;
        for (LatLng point : points) {
            Point p = projection.toScreenLocation(point);
            if (first) {
                path.moveTo(p.x, p.y);
                first = false;
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close && !first) {
            path.close();
        }
        return path;
    }

    private void drawPolygons(Canvas canvas) {
        Collections.sort(polygons, new Comparator<Polygon>() {
            @Override
            public int compare(Polygon a, Polygon b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polygon polygon : polygons) {
            if (!polygon.isVisible() || polygon.getPoints().size() < 2) {
                continue;
            }
            Path path = path(polygon.getPoints(), true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
    }

    private void drawPolylines(Canvas canvas) {
        Collections.sort(polylines, new Comparator<Polyline>() {
            @Override
            public int compare(Polyline a, Polyline b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : polylines) {
            if (!polyline.isVisible() || polyline.getPoints().size() < 2) {
                continue;
            }
            paint.setStrokeWidth(polyline.getWidth());
            paint.setColor(polyline.getColor());
            canvas.drawPath(path(polyline.getPoints(), false), paint);
        }
    }

    private void drawMarkers(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = null;
            if (marker.getIcon() != null) {
                try {
                    icon = marker.getIcon().toBitmap(context);
                } catch (RuntimeException e) {
                    icon = null;
                }
            }
            // When the marker has no icon, or the icon yields no bitmap, a red dot is drawn in its
            // place rather than the real map's default marker pin.
            if (icon == null) {
                // a plain pin where no image is available
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y - 10 * density, 8 * density, paint);
                continue;
            }
            Matrix matrix = new Matrix();
            matrix.postTranslate(-marker.getAnchorU() * icon.getWidth(), -marker.getAnchorV() * icon.getHeight());
            float rotation = marker.getRotation() - (marker.isFlat() ? projection.getCamera().bearing : 0f);
            matrix.postRotate(rotation);
            matrix.postTranslate(p.x, p.y);
            canvas.drawBitmap(icon, matrix, paint);
        }
    }
}
