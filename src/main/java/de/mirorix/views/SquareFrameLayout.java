/*
 * Clickable frame layout with a selector background, sized to the square tile size from
 * IconNavMetrics and dimmed while disabled.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.iconnav.IconNavMetrics;

/**
 * A clickable {@link FrameLayout} that is always laid out as a square.
 */
public class SquareFrameLayout extends FrameLayout {

	public SquareFrameLayout(final Context context) {
		this(context, null, 0);
	}

	public SquareFrameLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		setBackgroundResource(R.color.grid_background_selector_with_border);
		setClickable(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The size is written into the layout params only when the bounds change. This pass still
		// lays out with the bounds passed in.
		if (changed) {
			final int size = IconNavMetrics.getTileSize(getContext());
			getLayoutParams().width = size;
			getLayoutParams().height = size;
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if (enabled) {
			getBackground().setAlpha(255);
		} else {
			// An alpha of 180 out of 255 draws the background at about 70% opacity when disabled;
			// enabling restores full opacity.
			getBackground().setAlpha(180);
		}
	}
}
