/*
 * Draws the fixed altimeter scale. It paints a translucent dark strip, white labelled ticks every
 * 1,000 m from 0 to 5,000, grey ticks at the remaining 200 m steps and shorter ticks at odd 100 m
 * steps. An altitude maps to y as half the view height minus DisplayInfo.toDistance, so 0 m sits
 * at the vertical centre and higher values sit above it. setDisplay supplies the sizes and sets
 * the view's layout width.
 */
package de.mirorix.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import de.mirorix.util.DisplayInfo;

/**
 * Displays a scale for an altimeter.
 */
public class AltitudeScaleView extends View {

  /**
   * Label size in dip, converted to pixels in setDisplay.
   */
  private static final int fontSizeInDip = 12;

	private DisplayInfo altitudeScale;
	private Paint paint;
	private float labelWidth;
	private float scaleWidth;
	private int viewHeight;

	
	public AltitudeScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
    initPaint();
	}

  public AltitudeScaleView(Context context) {
    super(context);
    initPaint();
  }


  public void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setTypeface(Typeface.DEFAULT_BOLD);


    // A default instance keeps altitudeScale from being null until setDisplay replaces it.
    altitudeScale = new DisplayInfo();
  }

	@Override
	protected void onDraw(Canvas canvas) {
		// background
		paint.setColor(0xC0000000);
    canvas.drawRect(0, 0, scaleWidth, viewHeight, paint);

		// mark 1,000 m steps
		paint.setColor(0xFFFFFFFF);

		for (int altitude = 0; altitude < 6; altitude++) {
      float y = altitudeScale.getHalfHeight() - altitudeScale.toDistance((long) (altitude * 1000));
			canvas.drawRect(0, y - 1, labelWidth, y + 1, paint);
      // ascent is negative, so subtracting a third of it moves the baseline down, roughly centring
      // the label on its tick.
      canvas.drawText("  " + String.valueOf(altitude * 1000), labelWidth, y - paint.ascent() / 3, paint);
		}

		// mark 200 and 100 m steps
		paint.setColor(0xFFCCCCCC);
		for (int i = 0; i < 25; i++) {
			// Skips i = 0, 5, 10 … (0, 1,000, 2,000 m …), which already carry the labelled marks.
			if (i % 5 != 0) {
        float y = altitudeScale.getHalfHeight() - altitudeScale.toDistance((long) (i * 200));
				canvas.drawLine(0, y, labelWidth / 2, y, paint);
			}
		}
		
		// Odd i only, giving 100, 300 … 4,900 m; even hundreds are already marked.
		for (int i = 1; i < 50; i += 2) {
      float y = altitudeScale.getHalfHeight() - altitudeScale.toDistance((long) (i * 100));
			canvas.drawLine(0, y, labelWidth / 4, y, paint);
		}

	}

  public void setDisplay(DisplayInfo altitudeScale) {
    this.altitudeScale = altitudeScale;
    this.viewHeight = altitudeScale.getHeight();
    this.labelWidth = altitudeScale.getColumnWidth();
    paint.setTextSize(altitudeScale.toPixels(fontSizeInDip));
    // The strip width is the tick column plus the widest label, "  5000  ", measured at the final
    // text size.
    scaleWidth = labelWidth + paint.measureText("  5000  ");
    // Needs layout params, which an inflated view already has.
    getLayoutParams().width = (int) scaleWidth;
  }

}
