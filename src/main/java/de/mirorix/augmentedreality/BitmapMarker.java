/*
 * Draws a bitmap as this marker's icon. The icon shape is built on the first draw, then drawing
 * passes to the inherited drawIcon.
 */
package de.mirorix.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapMarker extends ArPoint
{

	private Bitmap	bitmap	= null;

	public BitmapMarker(Context context, String name, double latitude,
			double longitude, double altitude, int color, Bitmap b)
	{
		super(context, name, latitude, longitude, altitude, color);

		this.bitmap = b;
	}

	@Override
	public void drawIcon(Canvas canvas)
	{
		// A null canvas, or a marker built with a null bitmap, fails at once with a
		// NullPointerException before any shape is made.
		if (canvas == null || bitmap == null)
		{
			throw new NullPointerException();
		}
		// Built once at the bitmap's own pixel size; later draws reuse the inherited icon.
		if (icon == null)
		{
			icon = new BitmapShape(bitmap, bitmap.getWidth(),
					bitmap.getHeight());
		}
		super.drawIcon(canvas);
	}

}
