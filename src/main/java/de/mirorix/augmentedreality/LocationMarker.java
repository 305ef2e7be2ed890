/*
 * Holds a bitmap marker plus a second latitude/longitude pair and a rotation, passed after the
 * base marker's own position. Two markers count as equal when their names match.
 */
package de.mirorix.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Class: LocationMarker 
 * 
 */

public class LocationMarker extends BitmapMarker{

	private double latitude;
	private double longitude;
	private float rotation;
	
	public LocationMarker(Context context, String name, double latitude, double longitude, double altitude, int color, Bitmap src, double latitude2,
			double longitude2, float rotation) {
		super(context, name, latitude, longitude, altitude, color, src);
		
		this.latitude = latitude2;
		this.longitude = longitude2;
		this.rotation = rotation;
	}

	
	@Override 
	public boolean equals(Object obj) { 
		boolean success = false; 
		// Any ArPoint with the same non-null name is equal, whatever its class, position or
		// rotation.
		if (obj instanceof ArPoint) { 
			ArPoint obj2 = (ArPoint) obj; 
			if ((obj2.getName() != null) && obj2.getName().equals(getName())) { 
				success = true; 
			} 
		}
		return success;
	}
}
