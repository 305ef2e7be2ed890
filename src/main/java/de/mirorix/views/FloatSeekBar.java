package de.mirorix.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * Seek bar over a float range in steps of 0.1: the integer progress counts tenths above the
 * minimum value.
 */
public class FloatSeekBar extends AppCompatSeekBar {

	private static final float STEPS_PER_UNIT = 10f;

	private float minValue = 0f;
	private float maxValue = 10f;

	public FloatSeekBar(Context context) {
		super(context);
		updateRange();
	}

	public FloatSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateRange();
	}

	/**
	 * The current value is kept as far as the new range allows.
	 */
	public void setMinValue(float minValue) {
		float value = getValue();
		this.minValue = minValue;
		if (maxValue < minValue) {
			maxValue = minValue;
		}
		updateRange();
		setValue(value);
	}

	public void setMaxValue(float maxValue) {
		float value = getValue();
		this.maxValue = maxValue;
		if (minValue > maxValue) {
			minValue = maxValue;
		}
		updateRange();
		setValue(value);
	}

	/**
	 * Values outside the range are clamped to its ends.
	 */
	public void setValue(float value) {
		float clamped = Math.max(minValue, Math.min(maxValue, value));
		setProgress(Math.round((clamped - minValue) * STEPS_PER_UNIT));
	}

	public float getValue() {
		return minValue + getProgress() / STEPS_PER_UNIT;
	}

	private void updateRange() {
		setMax(Math.round((maxValue - minValue) * STEPS_PER_UNIT));
	}
}
