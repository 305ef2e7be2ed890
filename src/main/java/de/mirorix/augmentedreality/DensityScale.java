package de.mirorix.augmentedreality;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The radar in the top left corner of the AR view: the points within the visibility range around the
 * viewer, turned so the viewing direction points up, with the field of view and the range in km.
 * Its radius (48 dp) is the one ArPoint measures the range against.
 */
public class DensityScale {

    private final float density;

    private final float radius;

    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint lines = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final DotShape dot;

    private final float[] vector = new float[3];

    public DensityScale(float density) {
        this.density = density;
        this.radius = 48f * density;
        background.setColor(Color.argb(100, 0, 0, 0));
        background.setStyle(Paint.Style.FILL);
        lines.setColor(Color.argb(150, 255, 255, 255));
        lines.setStyle(Paint.Style.STROKE);
        lines.setStrokeWidth(Math.max(1f, density));
        text.setColor(Color.WHITE);
        text.setTextSize(12 * density);
        text.setTextAlign(Paint.Align.CENTER);
        dot = new DotShape(Color.WHITE, 2 * density, true);
    }

    public void draw(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        final float cx = radius + 8 * density;
        final float cy = radius + 8 * density;
        canvas.drawCircle(cx, cy, radius, background);
        canvas.drawCircle(cx, cy, radius, lines);

        // field of view (45 degrees) around the viewing direction, which is up
        final double half = CameraProjection.FOV / 2;
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.sin(-half)), cy - (float) (radius * Math.cos(half)), lines);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.sin(half)), cy - (float) (radius * Math.cos(half)), lines);

        final float ratio = DeviceOrientation.currentRangeKm() * 1000 / radius;
        final double azimuth = Math.toRadians(Orientation.getAzimuth());
        for (ArPoint point : DeviceOrientation.getPoints()) {
            if (!point.isInRange()) {
                continue;
            }
            point.getVector().get(vector);
            final double east = vector[0] / ratio;
            final double north = -vector[2] / ratio;
            final double bearing = Math.atan2(east, north) - azimuth;
            final double distance = Math.sqrt(east * east + north * north);
            final float x = cx + (float) (distance * Math.sin(bearing));
            final float y = cy - (float) (distance * Math.cos(bearing));
            canvas.save();
            canvas.translate(x, y);
            dot.draw(canvas);
            canvas.restore();
        }

        canvas.drawText(DeviceOrientation.getRangeText() + " km", cx, cy + radius + 14 * density, text);
    }
}
