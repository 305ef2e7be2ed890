package com.app.orientation;

import java.util.Arrays;

public class SmoothingFilter {
	private int index;
	private float[] window;

	public SmoothingFilter(int windowSize) {
		window = new float[windowSize];
		// NaN marks unused slots, so early averages count only filled ones: after 10, 20 and 30
		// the result is 20.
		Arrays.fill(window, Float.NaN);
		index = 0;
	}

	/**
	 * Maintains a sliding window of given size while smoothing the input
	 * signal.
	 */
	public float smooth(float x) {
		int windowSize = window.length;

		window[index] = x;
		index++;

		if (index == windowSize) {
			index = 0; // start re-using the element at index=0,
						// averaging will ignore NaN elements anyway
		}

		// moving average over all elements that are not NaN
		float sum = 0f;
		int cnt = 0;
		for (int i = 0; i < windowSize; i++) {
			if (!Float.isNaN(window[i])) {
				sum += window[i];
				cnt++;
			}
		}

		// cnt is 0 only if every slot, x included, is NaN, and then the result is NaN. Window size
		// must be positive.
		float result = sum / cnt;
		return result;
	}
}
