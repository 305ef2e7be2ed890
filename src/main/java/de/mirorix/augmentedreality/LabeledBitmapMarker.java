/*
 * A bitmap marker that also carries a second text. updateVisibility only returns that text.
 */
package de.mirorix.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;

public class LabeledBitmapMarker extends BitmapMarker
{

	private String name2;

	public LabeledBitmapMarker(Context context, String name, double latitude,
                               double longitude, double altitude, int color, Bitmap b, String name2)
	{
		super(context, name, latitude, longitude, altitude, color, b);
		this.name2 = name2;
	}

	public String updateVisibility()
	{
		return name2;
	}

}
