/*
 * Draws a route, parsed from an encoded geometry string, as a line scaled into the view, with a
 * start marker: a square turned 45 degrees that holds an "S". initPath computes the path and the
 * marker bounds. It needs a positive size, so it runs on setGeometry and again on every size
 * change, and onDraw only paints what it stored. renderToBitmap lays out a detached instance at a
 * fixed size to get the same picture as a bitmap.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DebugLog;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.LayoutUtils;

import java.util.Iterator;
import java.util.List;

public class RouteGeometryView extends View {

    private List<LatLng> points;

    private Path path;
    private RectF bounds;
    private Rect textBounds;

    private Paint paint;
    private Integer strokeColor;
    private float strokeWidth;
    /**
     * Start marker size; while it is unset, initPath uses an 8 dp margin instead.
     */
    private float startPointWidth;

    public RouteGeometryView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The geometry is set while the view still has zero size, so initPath does nothing at that
     * point. The exact measure and the layout to width by height then trigger onSizeChanged, which
     * computes the path before the drawing cache is built.
     */
    public static Bitmap renderToBitmap(Context context, int width, int height, int color, String encodedGeometry) {
        RouteGeometryView labelView = new RouteGeometryView(context);
        labelView.setStrokeColor(color);
        labelView.setGeometry(encodedGeometry);

        labelView.setDrawingCacheEnabled(true);
        labelView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        labelView.layout(0, 0, labelView.getMeasuredWidth(), labelView.getMeasuredHeight());
        labelView.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(labelView.getDrawingCache());

        labelView.destroyDrawingCache();

        return bitmap;
    }

    /**
     * Maps longitude to x and latitude to y, with north up. Both axes use the larger of the two
     * spans as their scale, so the route keeps its shape. Example with startPointWidth 20 in a 200
     * by 100 view: padding is 10 and the usable area is 190 by 90. The points (lat 52.0, lng 7.0)
     * and (52.5, 8.0) give spans of 1.0 and 0.5, so the scale is 1.0. x then runs from 5 to 195
     * and y from 95 to 50, and offsetY = -(90 - 45) / 2 = -22.5.
     */
    private void initPath(int width, int height) {
        if (points != null && !points.isEmpty() && width > 0 && height > 0) {
            path.reset();

            DebugLog.debug(getClass(), "initPath(" + width + "," + height + ")");
            float padding = Float.isNaN(startPointWidth)
                    ? LayoutUtils.dpToPx(getContext(), 8)
                    : startPointWidth / 2;

            int newWidth = width - Math.round(padding);
            int newHeight = height - Math.round(padding);

            DebugLog.debug(getClass(), "view size with padding (" + newWidth + "," + newHeight + ")");

            double maxLatitude = -89;
            double maxLongitude = -180;
            double minLatitude = 89;
            double minLongitude = 180;

            for (Iterator<LatLng> iterator = points.iterator(); iterator.hasNext(); ) {
                LatLng latLng = iterator.next();

                // A point with a zero or NaN coordinate, a latitude outside -89 to 89 or a
                // longitude outside -180 to 180 is removed from the points list itself, so later
                // loops and onDraw see only the points that were kept.
                if (latLng.latitude == 0 ||
                        latLng.longitude == 0 ||
                        Double.isNaN(latLng.latitude) ||
                        Double.isNaN(latLng.longitude) ||
                        latLng.latitude < -89 ||
                        latLng.latitude > 89 ||
                        latLng.longitude < -180 ||
                        latLng.longitude > 180) {
                    iterator.remove();
                    continue;
                }

                maxLatitude = Math.max(latLng.latitude, maxLatitude);
                maxLongitude = Math.max(latLng.longitude, maxLongitude);
                minLatitude = Math.min(latLng.latitude, minLatitude);
                minLongitude = Math.min(latLng.longitude, minLongitude);
            }

            if (!points.isEmpty()) {
                // A single point gets no line, only a marker at the centre of the view: with a
                // 200-wide view and padding 10, centerX = (10 + 190) / 2 = 100.
                if (points.size() == 1) {
                    // The marker side is a = padding / 2 × √2. After onDraw turns the square by 45
                    // degrees, its diagonal a × √2 equals padding; with padding 10, a ≈ 7.07.
                    float a = (float) Math.sqrt(2 * Math.pow(padding / 2, 2));

                    float centerX = (padding + newWidth) / 2;
                    float centerY = (padding + newHeight) / 2;
                    bounds.left = centerX - a / 2;
                    bounds.top = centerY - a / 2;
                    bounds.right = centerX + a / 2;
                    bounds.bottom = centerY + a / 2;
                } else {
                    double widthLatLng = maxLongitude - minLongitude;
                    double heightLatLng = maxLatitude - minLatitude;

                    LatLng maxLatLng = new LatLng(Math.max(heightLatLng, widthLatLng), Math.max(heightLatLng, widthLatLng));

                    float minX = newWidth;
                    float maxX = 0;
                    float minY = newHeight;
                    float maxY = 0;

                    PointF startPoint = null;
                    boolean firstPoint = true;
                    for (Iterator<LatLng> iterator = points.iterator(); iterator.hasNext(); ) {
                        LatLng latLng = iterator.next();
                        double latPercentage = (latLng.longitude - minLongitude) / maxLatLng.longitude;
                        double lngPercentage = (latLng.latitude - minLatitude) / maxLatLng.latitude;

                        PointF pointF = new PointF((float) (padding / 2.0f + latPercentage * newWidth), (float) (newHeight - lngPercentage * newHeight + padding / 2.0f));

                        if (firstPoint) {
                            startPoint = new PointF(pointF.x, pointF.y);
                            path.moveTo(pointF.x, pointF.y);
                            firstPoint = false;
                        } else {
                            path.lineTo(pointF.x, pointF.y);
                        }

                        minX = Math.min(minX, pointF.x);
                        maxX = Math.max(maxX, pointF.x);
                        minY = Math.min(minY, pointF.y);
                        maxY = Math.max(maxY, pointF.y);
                    }


                    // The path and the start point are shifted by the same amounts, so the marker
                    // stays on the route's first point.
                    float offsetX = (newWidth - (maxX - minX)) / 2;
                    float offsetY = -(newHeight - (maxY - minY)) / 2;
                    path.offset(offsetX, offsetY);
                    startPoint.offset(offsetX, offsetY);

                    float a = (float) Math.sqrt(2 * Math.pow(padding / 2, 2));
                    bounds.left = startPoint.x - a / 2;
                    bounds.top = startPoint.y - a / 2;
                    bounds.right = startPoint.x + a / 2;
                    bounds.bottom = startPoint.y + a / 2;
                }
            }
        }
    }

    private void init(Context context) {
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        textBounds = new Rect();
        strokeColor = null;
        strokeWidth = LayoutUtils.dpToPx(context, 1.5f);
        // NaN marks the start point width as unset; see initPath.
        startPointWidth = Float.NaN;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is painted until initPath has produced either a path or a marker.
        if (points != null && !points.isEmpty() && (!path.isEmpty() || !bounds.isEmpty())) {
            if (!path.isEmpty()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                // A null stroke colour falls back to red at alpha 178, and that colour is stored
                // for later draws.
                if (strokeColor == null) {
                    strokeColor = Color.argb(178, 255, 0, 0);
                }
                paint.setColor(strokeColor);
                canvas.drawPath(path, paint);
            }

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            // Save and restore limit the 45-degree rotation to the marker square, so the letter is
            // drawn upright afterwards.
            canvas.save();
            canvas.rotate(45, bounds.centerX(), bounds.centerY());

            canvas.drawRect(bounds, paint);

            // The light grey fill is inset by a quarter of the stroke width, which leaves a thin
            // black border.
            float padding = strokeWidth / 4;

            paint.setColor(ContextCompat.getColor(getContext(), R.color.light_gray));
            canvas.drawRect(bounds.left + padding, bounds.top + padding, bounds.right - padding, bounds.bottom - padding, paint);

            canvas.restore();

            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // The text size is 90% of the marker side. Subtracting the exact centre of the text
            // bounds centres the glyph on the marker.
            paint.setTextSize(bounds.width() * 0.9f);

            String text = "S";
            paint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, bounds.centerX() - textBounds.exactCenterX(), bounds.centerY() - textBounds.exactCenterY(), paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        initPath(w, h);
    }

    public void setGeometry(String encodedGeometry) {
        points = GeoUtils.parseLatLngs(encodedGeometry);
        initPath(getWidth(), getHeight());
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * This value is read only by initPath, so set it before setGeometry or before the next size
     * change.
     */
    public void setStartPointWidth(float startPointWidth) {
        this.startPointWidth = startPointWidth;
    }
}
