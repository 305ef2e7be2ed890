/*
 * Builds a FontFitTextView label centered in a square frame: single-line with end ellipsis, bold,
 * colored by a state selector, and starting at the maximum fit text size. The label text comes
 * from Common index 0 when present.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.misc.GridStyleables;
import de.mirorix.util.LayoutUtils;

/**
 * Square button showing a single-line, auto-fitting, centered text label.
 */
public class ADACTextButton extends SquareFrameLayout {
	protected TextView textView;

	public ADACTextButton(Context context) {
		this(context, null, 0);
	}

	public ADACTextButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ADACTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		textView = new FontFitTextView(context);
		final int hPadding = LayoutUtils.dpToPxRounded(context, 5);
		// Sets 5dp left, right and bottom with no top padding; ADACIconButton later pins this
		// label to the bottom edge.
		textView.setPadding(hPadding, 0, hPadding, hPadding);
		textView.setSingleLine(true);
		textView.setHorizontallyScrolling(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(ContextCompat.getColorStateList(context, R.color.list_text_selector));
		textView.setGravity(Gravity.CENTER);
		// The size is given in pixels because getDimension already returns the resource converted
		// to pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fontfittextview_max));
		textView.setTypeface(null, Typeface.BOLD);

		final TypedArray common = context.getTheme().obtainStyledAttributes(attrs, GridStyleables.Common, 0, 0);
		try {
			final String s = common.getString(0);
			if (s != null) {
				textView.setText(s);
			}
		} finally {
			common.recycle();
		}

		// Subclasses rely on these being FrameLayout.LayoutParams, since ADACIconButton casts them
		// to change the gravity.
		addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
