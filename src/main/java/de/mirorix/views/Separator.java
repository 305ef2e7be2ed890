/*
 * A section separator with a single caption inflated from a layout. The caption is drawn in its
 * hint colour, and its text comes from index 0 of the Common styleable.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.misc.GridStyleables;

public class Separator extends LinearLayout {

	private TextView captionView;

	public Separator(Context context) {
		super(context);
		initViews(context);
	}

	public Separator(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	private void initViews(Context context) {
		InflatedView i = InflatedView.inflate(R.layout.separator_view, context, this);
		captionView = i.findView(R.id.separator_caption);
		captionView.setTextColor(captionView.getHintTextColors());
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		initViews(context);
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				GridStyleables.Common);
		String text = a.getString(0);
		a.recycle();
		// A missing attribute gives null, which setText ignores, so the layout's own text stays.
		setText(text);
	}

	public void setText(String text) {
		if (text != null) {
			captionView.setText(text);
		}
	}
}
