package de.mirorix.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A drawable figure of the AR overlay (label, bitmap, circle, ring, ...). Subclasses give the size and
 * draw themselves around their origin with the helpers here, which share one paint (colour, filled or
 * outline) and an offset added to every position.
 */
public abstract class ArShape {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float offset = 0f;

    protected ArShape() {
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);
    }

    public abstract float getWidth();

    public abstract float getHeight();

    public abstract void draw(Canvas canvas);

    public void setFilled(boolean filled) {
        paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /** shifts everything drawn afterwards by the offset in x and y */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    protected Paint getPaint() {
        return paint;
    }

    public void drawCircle(Canvas canvas, int x, int y, float radius) {
        canvas.drawCircle(x + offset, y + offset, radius, paint);
    }

    public void drawOval(Canvas canvas, int x, int y, float width, float height) {
        canvas.drawOval(new RectF(x + offset, y + offset, x + offset + width, y + offset + height), paint);
    }

    public void drawRect(Canvas canvas, int x, int y, float width, float height) {
        canvas.drawRect(x + offset, y + offset, x + offset + width, y + offset + height, paint);
    }

    public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y) {
        canvas.drawBitmap(bitmap, x + offset, y + offset, paint);
    }
}
