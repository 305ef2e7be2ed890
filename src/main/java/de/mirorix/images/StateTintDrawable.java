/*
 * Wraps one drawable in a layer and tints it by multiplying with one color while pressed and
 * another otherwise. The normal tint is applied at construction. onStateChange swaps the tint only
 * when the two colors differ.
 */
package de.mirorix.images;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MyApplication;

/**
 * Extension of LayerDrawable that tints the contained drawable depending on the pressed state.
 */
public class StateTintDrawable extends LayerDrawable {

	// color in pressed state
	private int pressedColor;
	private int normalColor;


	public StateTintDrawable(int resource) {
		this(ContextCompat.getDrawable(MyApplication.getAppContext(), resource));
	}

	public StateTintDrawable(int resource, int accentColor, int highlightColor) {
		this(ContextCompat.getDrawable(MyApplication.getAppContext(), resource), accentColor,
				highlightColor);
	}

	public StateTintDrawable(Drawable drawable) {
		// By default the pressed color is colorAccent and the normal color is colorPrimary.
		this(drawable, R.color.colorAccent, R.color.colorPrimary);
	}

	public StateTintDrawable(Drawable drawable, int accentColor, int highlightColor) {
		// mutate gives this layer its own drawable state, so the color filters set here do not
		// reach other users of the same resource.
		super(new Drawable[] { drawable.mutate() });
		pressedColor = ContextCompat.getColor(MyApplication.getAppContext(), accentColor);
		normalColor = ContextCompat.getColor(MyApplication.getAppContext(), highlightColor);
		drawable.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public boolean isStateful() {
		// With equal colors, as in ImageHelper's black and black, the drawable reports no state,
		// and the constructor's filter stays as it is.
		return pressedColor != normalColor;
	}

	@Override
	protected boolean onStateChange(int[] states) {
		if (isStateful()) {
			Drawable drawable = super.getDrawable(0);
			// Any state_pressed entry in the array selects the pressed color. All other state sets
			// fall back to the normal color.
			for (int state : states) {
				if (state == android.R.attr.state_pressed) {
					drawable.setColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY);
					return true;
				}
			}
			drawable.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);// default
			return true;
		} else {
			return super.onStateChange(states);
		}
	}
}
