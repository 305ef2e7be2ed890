/*
 * Draws the slope reading as a dark overlay with a centre needle line, a rotated box showing the
 * angle in degrees, and two tip bitmaps on the rotated axis. setDisplay must run before the first
 * draw, since it sizes the text, box and tips from the screen width and loads the tip bitmaps.
 * setMarginTop sets the vertical centre, and setSlope stores the rotation and the displayed value,
 * then redraws.
 */
package de.mirorix.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;
import de.mirorix.util.DisplayInfo;

/**
 * View drawing the current slope angle
 */
public class SlopeAngleView extends View {
    private int height, width;
    private float boxHalfWidth, boxHalfHeight, tipHalfWidth, tipHalfHeight, textY;
    private Paint backgroundPaint, slopePaint, textPaint, bitmapPaint;
    private Bitmap leftTip, rightTip;
    /**
     * Height minus the top margin; the drawing centre sits at half of it.
     */
    private int topOffset;
    /**
     * Canvas rotation in degrees, equal to slope plus 270.
     */
    private float rotationDegrees;
    private int displayedAngle;

    public SlopeAngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SlopeAngleView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0x90000000); // Background
        slopePaint = new Paint();
        slopePaint.setAntiAlias(true);
        slopePaint.setColor(0xb0000000); // Rectangle behind slope angle text
        slopePaint.setPathEffect(new CornerPathEffect(10));
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(0xFFFFFFFF); // White
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw semitransparent background
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        // Draw line in the middle to simulate a needle
        canvas.drawRect(width / 2 - 1, 0, width / 2 + 1, height, textPaint);
        canvas.translate(width / 2, topOffset / 2);
        int roundedDegrees = Math.round(rotationDegrees);
        // Box and text turn by whole degrees only, and the fractional rest is added before the
        // tips so they follow the exact angle. For 93.6 the box turns 94 and the tips a further
        // -0.4.
        float deltaDegree = rotationDegrees - roundedDegrees;

        canvas.rotate(roundedDegrees);
        canvas.drawRect(-boxHalfWidth, -boxHalfHeight, boxHalfWidth,
                boxHalfHeight, slopePaint);
        canvas.drawText(String.valueOf(displayedAngle) + "\u00B0", 0, textY,
                textPaint);

        canvas.rotate(deltaDegree);
        // Each tip is centred 37% of the width left or right of the centre.
        canvas.drawBitmap(leftTip, -(width * 0.37f) - tipHalfWidth,
                -tipHalfHeight, bitmapPaint);
        canvas.drawBitmap(rightTip, (width * 0.37f) - tipHalfWidth,
                -tipHalfHeight, bitmapPaint);

    }

    public void setDisplay(DisplayInfo display) {
        width = display.getWidth();
        height = display.getHeight();

        // Text size comes from 6% of the width, converted through toPixels.
        textPaint.setTextSize(display.toPixels((int) (width * 0.06f)));
        Rect bounds = new Rect();
        // Measured on the sample "88°" so the box fits a two-digit angle, with 1.2 times its width
        // and 1.5 times its height.
        textPaint.getTextBounds("88\u00B0", 0, 3, bounds);
        boxHalfHeight = (bounds.height() * 1.5f) / 2;
        boxHalfWidth = (bounds.width() * 1.2f) / 2;
        // Placing the baseline at half the text height (integer division) centres the glyphs
        // vertically on the box.
        textY = bounds.height() / 2;

        // Both tips are decoded with 4% and 6% of the width as targets; only the right tip's size
        // sets the centring offsets.
        rightTip = ImageHelper.decodeScaledResource(
                R.drawable.gra_spitze_weiss_rechts, (float) width * 0.04f,
                (width * 0.06f));
        leftTip = ImageHelper.decodeScaledResource(
                R.drawable.gra_spitze_weiss_links, (float) width * 0.04f,
                (width * 0.06f));
        tipHalfHeight = rightTip.getHeight() / 2;
        tipHalfWidth = rightTip.getWidth() / 2;
    }

    public void setMarginTop(int margin) {
        // Height 1920 with margin 80 gives 1840, so the centre is drawn at y 920; margin 0 centres
        // on the full height.
        topOffset = height - margin;
    }

    public void setSlope(float slope) {
        // The rotation is taken before slope is folded, e.g. 30 becomes 300.
        float degrees = slope + 270;
        // Folds slope to its distance from 90 or 270 within its quarter: 30 gives 60, 120 gives
        // 30, 200 gives 70 and 300 gives 30. Values above 360 pass unchanged.
        slope = slope <= 90 ? 90 - slope
                : slope > 90 && slope <= 180 ? slope - 90 : slope > 180 && slope <= 270 ? 90 - (slope - 180)
                : slope > 270 && slope <= 360 ? slope - 270 : slope;
        this.rotationDegrees = degrees;
        // Shows 90 minus the folded value, the distance from 0, 180 or 360: slope 30 shows 30°,
        // 120 shows 60°, 200 shows 20° and 300 shows 60°.
        displayedAngle = -Math.round(slope - 90);
        invalidate();
    }
}
