/*
 * Draws the current altitude as an accent-coloured bar across the view, with a box on the right
 * that holds the value in metres. It animates the bar to each new value. Positions use the scale's
 * mapping, half the height minus toDistance, so setDisplay must run before setAltitudeValue.
 * setDisplay also sizes the text and box from "5000 m" and resets the marker to 0 m at the centre.
 */
package de.mirorix.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DisplayInfo;

/**
 * Draws an altitude marker and animates it to the new altitude.
 *
 */
public class AltitudeView extends View {

  private DisplayInfo altitudeScale;
  private Paint altitudePaint;
  private Paint textPaint;
  private int viewWidth;
  /**
   * Y of the bar in pixels, set by setDisplay and by each setAltitudeValue.
   */
  private float altitudeY;
  /**
   * Box size is 1.5 times the bounds of "5000 m", so shorter values fit with room to spare.
   */
  private float textHeight;
  private float textBaseline;
  private float textWidth;

  private long altitudeValue;

  public AltitudeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints(context);
  }

  public AltitudeView(Context context) {
    super(context);
    initPaints(context);
  }

  private void initPaints(Context context) {
    altitudePaint = new Paint();
    altitudePaint.setAntiAlias(true);
    altitudePaint.setFilterBitmap(true);
    altitudePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));

    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setFilterBitmap(true);
    textPaint.setColor(ContextCompat.getColor(context, R.color.white));
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  /**
   * The box sits just above the bar at the right edge, and its text is centred horizontally at
   * viewWidth - textWidth / 2.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    //scale
    canvas.drawRect(0, altitudeY - 2, viewWidth, altitudeY + 2, altitudePaint);
    //background
    canvas.drawRect(viewWidth - textWidth, altitudeY - textHeight, viewWidth, altitudeY, altitudePaint);
    //text
    canvas.drawText(String.valueOf(altitudeValue) + " m", viewWidth - textWidth / 2, altitudeY - textBaseline, textPaint);
  }

  public void setAltitudeValue(long value) {
    this.altitudeValue = value;
    // The old position is kept so the animation can start from it.
    float oldY = altitudeY;
    altitudeY = altitudeScale.getHalfHeight() - altitudeScale.toDistance(value);
    // The animation starts at the offset oldY - altitudeY, which is the old position, and ends at
    // 0, the new one. Example: old y 400 and new y 300 start the bar 100 px lower, and it rises
    // into place.
    TranslateAnimation animation = new TranslateAnimation(0, 0, oldY - altitudeY, 0);
    setAnimation(animation);
    animation.setDuration(1200);
    // Keeps the view at the end position after the 1,200 ms run.
    animation.setFillAfter(true);
    animation.setStartOffset(10);
    animation.start();
  }

  public void setDisplay(DisplayInfo altitudeScale) {
    this.altitudeScale = altitudeScale;
    viewWidth = altitudeScale.getWidth();
    altitudeY = altitudeScale.getHalfHeight();
    textPaint.setTextSize(this.altitudeScale.toPixels(30));

    Rect bounds = new Rect();
    textPaint.getTextBounds("5000 m", 0, 6, bounds);
    // Example: bounds of 100 by 20 px give a 150 by 30 box and a baseline offset of 5, which
    // centres the text vertically in the box.
    textHeight = bounds.height() * 1.5F;
    textWidth = bounds.width() * 1.5F;
    textBaseline = (textHeight - bounds.height()) / 2;

    altitudeValue = 0;
  }

}
