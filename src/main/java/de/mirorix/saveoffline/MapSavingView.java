/*
 * Overlays the map and lets the user drag a rectangle that marks the area to save offline. It dims
 * everything outside the rectangle and draws corner handles, and it estimates the download size,
 * shown as the action mode subtitle. Touch handling writes the start and end points into
 * selectionCoords; selecting is true while a rectangle is shown or dragged, and selectionLocked is
 * true after a large enough rectangle is released. setMap must be called before drawing or asking
 * for the area, because both convert through the map.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.v7.view.ActionMode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.mirorix.maps.MapController;
import de.mirorix.maps.MapSource;
import de.mirorix.maps.MapLayerManager;
import de.mirorix.util.DownloadProgressDialog;

import java.util.List;

public class MapSavingView extends View {

    /**
     * Clamping bounds for touches in pixels; maxY leaves room for bottomOffset and any padding.
     */
    private int maxX, maxY, minX, minY, bottomOffset, screenHeight;

    private boolean selecting = false, selectionLocked = false;

    private Paint paint;

    private Rect selectionRect, canvasRect;

    /**
     * Anchor x, y followed by the moving end x, y. The order is not sorted, so readers normalise
     * it.
     */
    private int[] selectionCoords;

    private List<MapSource> overlays;

    private MapController map;

    private ActionMode actionMode;

    public MapSavingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapSavingView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns 0 below zoom 11. Otherwise, for each zoom 10 to 16, it counts every tile between the
     * north-west and south-east tiles once per layer that accepts it. E.g. x 5..6 and y 3..3 with
     * two accepting layers add 2*1*2 = 4. The loops do nothing if the north-west index exceeds the
     * south-east one.
     */
    private int countTiles(double north, double west, double east, double south) {
        int result = 0;
        float zoom = map.getZoom();

        if (zoom >= 11) {
            // Count the tiles of zoom levels 10 to 16 for every layer
            for (int z = 10; z <= 16; z++) {
                TileKey northWest = TileCoordinates.fromLatLon(north, west, z);
                TileKey southEast = TileCoordinates.fromLatLon(south, east, z);

                for (int x = northWest.tileX; x <= southEast.tileX; x++) {
                    for (int y = northWest.tileY; y <= southEast.tileY; y++) {
                        for (MapSource overlay : overlays) {
                            boolean handle = overlay.handleTileEvent(x, y, z);
                            if (handle) {
                                result++;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Densities other than low and medium take the largest offset and stroke.
     */
    private void init(Context context) {

        // Get density and screen size
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        screenHeight = metrics.heightPixels;

        // Bounds for drawing, origin in the top left corner
        int strokeWidth;
        if (density == DisplayMetrics.DENSITY_LOW) {
            bottomOffset = 19;
            strokeWidth = 2;
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            bottomOffset = 25;
            strokeWidth = 4;
        } else {
            bottomOffset = 38;
            strokeWidth = 6;
        }

        minX = 0;
        maxX = metrics.widthPixels;

        minY = 0;
        maxY = screenHeight - bottomOffset;

        // Initialize the paint for the rectangles
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);

        // Creates the rectangles and coordinate array that the drawing and touch code read.
        reset();
    }

    /**
     * The corner tests use a 25 px square around a Rect corner. Because the Rect is set straight
     * from selectionCoords, "top-left" means (coords[0], coords[1]) even when the selection is
     * inverted on screen.
     */
    private boolean isNearTopLeftCorner(int x, int y) {

        int range = 25;

        return x >= selectionRect.left - range && x <= selectionRect.left + range

        && y >= selectionRect.top - range && y <= selectionRect.top + range;
    }

    private boolean isNearBottomLeftCorner(int x, int y) {

        int range = 25;

        return x >= selectionRect.left - range && x <= selectionRect.left + range

        && y >= selectionRect.bottom - range && y <= selectionRect.bottom + range;
    }

    private boolean isNearTopRightCorner(int x, int y) {

        int range = 25;

        return x >= selectionRect.right - range && x <= selectionRect.right + range

        && y >= selectionRect.top - range && y <= selectionRect.top + range;
    }

    private boolean isNearBottomRightCorner(int x, int y) {

        int range = 25;

        return x >= selectionRect.right - range && x <= selectionRect.right + range

        && y >= selectionRect.bottom - range && y <= selectionRect.bottom + range;
    }

    /**
     * North comes from the north-east latitude and west from the south-west longitude of the map's
     * default bounds.
     */
    private int getExpectedFileCountForMap() {
        int expectedFileCount;

        LatLngBounds visibleBounds = map.getDefaultBounds();

        expectedFileCount =
                countTiles(visibleBounds.northeast.latitude, visibleBounds.southwest.longitude,
                        visibleBounds.northeast.longitude, visibleBounds.southwest.latitude);

        return expectedFileCount;
    }

    /**
     * A selection dragged up or to the left gives a negative width or height. E.g. from (300,400)
     * to (100,200) the width is -200, so left becomes 100 and right 300 before the corners are
     * converted.
     */
    private int getExpectedFileCountForSavingRect() {
        int expectedFileCount;

        int left, right;
        int top, bottom;

        if (selectionRect.width() < 0) {
            left = selectionRect.right;
            right = selectionRect.left;
        } else {
            left = selectionRect.left;
            right = selectionRect.right;
        }

        if (selectionRect.height() < 0) {
            top = selectionRect.bottom;
            bottom = selectionRect.top;
        } else {
            top = selectionRect.top;
            bottom = selectionRect.bottom;
        }

        Point upperLeft = new Point(left, top);
        Point lowerRight = new Point(right, bottom);
        LatLng upperLeftCoords = map.toLatLng(upperLeft);
        LatLng lowerRightCoords = map.toLatLng(lowerRight);

        expectedFileCount =
                countTiles(upperLeftCoords.latitude, upperLeftCoords.longitude,
                        lowerRightCoords.longitude, lowerRightCoords.latitude);

        return expectedFileCount;
    }

    /**
     * Reloads the layers and zeroes the coordinates; with both flags cleared, the next draw
     * estimates the whole map again.
     */
    public void reset() {
        overlays = MapLayerManager.getInstance().getLayers();

        canvasRect = new Rect();
        selectionRect = new Rect();
        selectionCoords = new int[4];

        selecting = false;
        selectionLocked = false;
    }

    /**
     * With an active or locked selection the pixel corners are sorted and converted. South-west is
     * the lower-right latitude with the upper-left longitude, and north-east the reverse.
     * Otherwise the map's default bounds are returned.
     */
    public LatLngBounds getSavingArea() {
        LatLngBounds area;
        if (selecting || selectionLocked) {
            int[] x = new int[selectionCoords.length];

            if (selectionCoords[0] > selectionCoords[2]) {

                x[0] = selectionCoords[2];
                x[2] = selectionCoords[0];

            } else {

                x[0] = selectionCoords[0];
                x[2] = selectionCoords[2];

            }

            if (selectionCoords[1] > selectionCoords[3]) {

                x[1] = selectionCoords[3];
                x[3] = selectionCoords[1];

            } else {

                x[1] = selectionCoords[1];
                x[3] = selectionCoords[3];

            }

            Point upperLeft = new Point(x[0], x[1]);
            Point lowerRight = new Point(x[2], x[3]);
            LatLng upperLeftCoords = map.toLatLng(upperLeft);
            LatLng lowerRightCoords = map.toLatLng(lowerRight);
            area =
                    new LatLngBounds(new LatLng(lowerRightCoords.latitude,
                            upperLeftCoords.longitude), new LatLng(upperLeftCoords.latitude,
                            lowerRightCoords.longitude));
        } else {
            area = map.getDefaultBounds();
        }

        return area;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int expectedFileCount = 0;

        if (selecting) {
            // Draw the zone marking

            selectionRect.set(selectionCoords[0], selectionCoords[1], selectionCoords[2],
                    selectionCoords[3]);
            // The DIFFERENCE clip dims only the outside of the selection; REPLACE then restores
            // the full canvas so the handles can be drawn over the edge.
            canvas.clipRect(selectionRect, Region.Op.DIFFERENCE);
            canvas.drawARGB(70, 0, 0, 0);

            canvasRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.clipRect(canvasRect, Region.Op.REPLACE);

            if (selectionRect.width() != 0 && selectionRect.height() != 0) {
                canvas.drawCircle(selectionCoords[0], selectionCoords[1], 10, paint);
                canvas.drawCircle(selectionCoords[0], selectionCoords[3], 10, paint);
                canvas.drawCircle(selectionCoords[2], selectionCoords[1], 10, paint);
                canvas.drawCircle(selectionCoords[2], selectionCoords[3], 10, paint);
            }

            expectedFileCount = getExpectedFileCountForSavingRect();

        } else if (selectionLocked) {
            // Do nothing
        } else {
            // Just get the file count for the map
            expectedFileCount = getExpectedFileCountForMap();
        }

        // Assumes 18000 bytes per tile, using long arithmetic to avoid int overflow, e.g. 50 tiles
        // give 900000 bytes.
        if (actionMode != null && expectedFileCount > 0) {
            actionMode.setSubtitle("~ "
                    + DownloadProgressDialog.formatBytes(expectedFileCount * 18000L));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are clamped into the drawable bounds before use.
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (x > maxX) {
            x = maxX;
        }
        if (x < minX) {
            x = minX;
        }
        if (y > maxY) {
            y = maxY;
        }
        if (y < minY) {
            y = minY;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Grabbing a corner reorders the coordinates so that the grabbed corner becomes
                // the moving end and the diagonally opposite corner stays as the anchor. The
                // bottom-right corner is already the end.
                if (selectionLocked) {
                    if (isNearTopLeftCorner(x, y)) {

                        int left = selectionCoords[0], top = selectionCoords[1];
                        selectionCoords[0] = selectionCoords[2];
                        selectionCoords[1] = selectionCoords[3];
                        selectionCoords[2] = left;
                        selectionCoords[3] = top;
                        selecting = true;

                    } else if (isNearBottomLeftCorner(x, y)) {

                        int left = selectionCoords[0];
                        selectionCoords[0] = selectionCoords[2];
                        selectionCoords[2] = left;
                        selecting = true;

                    } else if (isNearTopRightCorner(x, y)) {

                        int top = selectionCoords[1];
                        selectionCoords[1] = selectionCoords[3];
                        selectionCoords[3] = top;
                        selecting = true;

                    } else if (isNearBottomRightCorner(x, y)) {

                        selecting = true;

                    } else {

                        // A touch away from the corners starts a new selection; the end point
                        // starts at the touch and follows the first move.
                        selectionCoords[0] = x;
                        selectionCoords[1] = y;
                        selectionCoords[2] = x;
                        selectionCoords[3] = y;
                        selecting = true;
                        selectionLocked = false;
                    }

                } else {
                    selectionCoords[0] = x;
                    selectionCoords[1] = y;
                    selectionCoords[2] = x;
                    selectionCoords[3] = y;
                    selecting = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves only the end point, then redraws.
                if (selecting) {
                    selectionCoords[2] = x;
                    selectionCoords[3] = y;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:

                // selectionRect is refreshed from the current coordinates before the check. A
                // side shorter than 15 px discards the selection.
                selectionRect.set(selectionCoords[0], selectionCoords[1], selectionCoords[2],
                        selectionCoords[3]);
                if (Math.abs(selectionRect.width()) < 15 || Math.abs(selectionRect.height()) < 15) {
                    selectionLocked = false;
                    selecting = false;
                    invalidate();
                } else {
                    // selecting stays true, so the frame is still drawn and getSavingArea uses the
                    // rectangle.
                    selectionLocked = true;
                }
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    /**
     * Recomputed from the screen height on each call, so it is not cumulative, e.g. 1920 - 38 -
     * 100 = 1782.
     */
    public void setHeightPadding(int px) {
        maxY = screenHeight - bottomOffset - px;
    }

    public void setMap(MapController map) {
        this.map = map;
    }

}
