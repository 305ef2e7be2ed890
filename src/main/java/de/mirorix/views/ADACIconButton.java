/*
 * Extends the text button with an image view that fills the whole square and draws above the
 * label, because it is added after the label. The constructor moves the inherited label to the
 * bottom in normal weight. It wraps the Common drawable at index 7 in a StateTintDrawable. It then
 * applies the label flag, which decides both whether the label shows and how much padding the icon
 * gets.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.mirorix.images.StateTintDrawable;
import de.mirorix.misc.GridStyleables;
import de.mirorix.util.LayoutUtils;

/**
 * ADACIconButton is a square button, showing an image with an optional label on top.
 * 
 *         TODO: Right now, the icon and label are statically sized and positioned. This has to be redone to look reasonable.
 */
public class ADACIconButton extends ADACTextButton {
	protected ImageView iconView;

	public ADACIconButton(Context context) {
		this(context, null, 0);
	}

	public ADACIconButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ADACIconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		((FrameLayout.LayoutParams) textView.getLayoutParams()).gravity = Gravity.BOTTOM;
		textView.setTypeface(null, Typeface.NORMAL);

		iconView = new ImageView(context);
		final TypedArray common = context.getTheme().obtainStyledAttributes(attrs, GridStyleables.Common, 0, 0);
		final TypedArray buttonAttributes = context.getTheme().obtainStyledAttributes(attrs, GridStyleables.AdacIconButton, 0, 0);
		try {
			Drawable drawable = common.getDrawable(7);
			if (drawable != null) {
				iconView.setImageDrawable(new StateTintDrawable(drawable));
			}
			// This runs after the icon view has been created because it pads that view; without
			// the boolean attribute the label defaults to hidden.
			setDisplayTextEnabled(buttonAttributes.getBoolean(0, false));
		} finally {
			common.recycle();
			buttonAttributes.recycle();
		}
		addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	protected void applyIconPadding() {
		// Larger bottom padding keeps the icon clear of the label at the bottom
		final int hPadding = LayoutUtils.dpToPxRounded(getContext(), 10);
		iconView.setPadding(hPadding, LayoutUtils.dpToPxRounded(getContext(), 12), hPadding,
				LayoutUtils.dpToPxRounded(getContext(), 26));
	}

	public ImageView getIconImageView() {
		return iconView;
	}

	public void setColoredImage(StateTintDrawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	/**
	 * With the label shown, the icon gets 10dp on the sides, 12dp on top and 26dp at the bottom
	 * through applyIconPadding. With the label hidden, the label becomes GONE and the icon gets
	 * 15dp on every side.
	 */
	public void setDisplayTextEnabled(boolean displayText) {
		if (displayText) {
			textView.setVisibility(View.VISIBLE);
			applyIconPadding();
		} else {
			textView.setVisibility(View.GONE);
			final int padding = LayoutUtils.dpToPxRounded(getContext(), 15);
			iconView.setPadding(padding, padding, padding, padding);
		}
	}
}
