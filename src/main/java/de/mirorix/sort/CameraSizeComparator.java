/*
 * Orders camera sizes by pixel area, smallest first; for example 640x480 (307200) sorts before
 * 800x600 (480000), and equal areas compare as 0.
 */
package de.mirorix.sort;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator {
	public int compareArea(android.hardware.Camera.Size p1, android.hardware.Camera.Size p2) {
		int area1 = p1.width * p1.height;
		int area2 = p2.width * p2.height;
		int result = 0; 
		if (area1 < area2)
			result = -1;
		if (area1 > area2)
			result = 1;
		return result;
	}

	@Override
	public int compare(Object p1, Object p2) {
		return compareArea((android.hardware.Camera.Size) p1,
				(android.hardware.Camera.Size) p2);
	}
}
