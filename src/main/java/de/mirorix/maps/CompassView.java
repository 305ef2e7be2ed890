/*
 * Draws a translucent dark backdrop and, centred on it, a compass bitmap rotated by the degrees
 * passed to setCompassRotation; while rotation is NaN, the image is drawn unrotated.
 */
package de.mirorix.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;

public class CompassView extends View {
	private Bitmap compassImage;
	private float imageOffset;
	private Paint paint;
	private float rotation = Float.NaN;

	public CompassView(Context context) {
		super(context);
		initPaint();
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		// init paint
		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

	}

	@Override
	protected void onDraw(Canvas c) {
		final int w = c.getWidth();
		final int h = c.getHeight();

		// Decoded once, on the first draw, into a square of 70 % of the width when taller than
		// wide, else 60 % of the height: on 400x800 the box is 280, offset -140, so the image
		// centres on the translated origin. Later size changes do not rescale it.
		if (compassImage == null) {
			float boxSize;
			if (w < h) {
				boxSize = w * 0.7f;
			} else {
				boxSize = h * 0.6f;
			}
			compassImage = ImageHelper.decodeScaledResource(R.drawable.kompass, boxSize, boxSize);
			imageOffset = -(boxSize / 2f);
		}

		c.translate(w / 2, h / 2);
		c.drawARGB(70, 0, 0, 0);
		if (!Float.isNaN(rotation)) {
			c.rotate(rotation);
		}
		c.drawBitmap(compassImage, imageOffset, imageOffset, paint);
	}

	/**
	 * Does not invalidate the view; the new angle only shows on the next draw.
	 */
	public void setCompassRotation(float rotation) {
		this.rotation = rotation;
	}
}
