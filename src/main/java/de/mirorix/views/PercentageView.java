/*
 * A horizontal two-part bar whose colored halves split the width by a percentage, with a centered
 * white label on top. setPercentage stores the weights and text and reapplies the children's
 * layout params. The static render methods build an offscreen instance and lay it out by hand at
 * an exact size. They then copy its drawing cache into a bitmap and return it encoded as a string
 * by BitmapEncoder.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.images.ImageHelper;

public class PercentageView extends FrameLayout {

	private TextView label;
	private int negativeShare;
	private int positivePercent;
	private View negativeView, positiveView;

	public PercentageView(Context context) {
		super(context);
		initViews(context);
		// Every constructor starts at 30 percent with the default label until a caller sets its
		// own.
		setPercentage(30, null);
	}

	public PercentageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		setPercentage(30, null);
	}

	public PercentageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		setPercentage(30, null);
	}

	/**
	 * The gradient runs from start at the top to end at the bottom.
	 */
	public static GradientDrawable createGradient(int start, int end) {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{start,
				end});
	}

	public static String renderTextImage(Context context, int width,
			int height, int textSize, int percent, String text) {
		PercentageView view = new PercentageView(context);
		view.setTextSize(textSize);
		view.setPercentage(percent, text);
		return renderToString(view, width, height);
	}

	public static String renderDefaultImage(Context context, int width,
			int height, int textSize, String text) {
		// Passes percent 0, so without a text the label reads the "closed" string resource.
		return renderImage(context, width, height,
				createGradient(Color.rgb(142, 223, 105),
						Color.rgb(57, 133, 19)),
				createGradient(Color.rgb(243, 236, 199),
						Color.rgb(238, 223, 197)), textSize, 0, text);
	}

	public static String renderImage(Context context, int width, int height,
			Drawable positiveBg, Drawable negativeBg, int textSize,
			int percent, String text) {
		// A zero width or height is replaced by 70x280 with plain white backgrounds, discarding
		// the given drawables, so the view always has an area to render.
		if (width == 0 || height == 0) {
			width = 70;
			height = 280;
			positiveBg = new ColorDrawable(ContextCompat.getColor(context, android.R.color.white));
			negativeBg = new ColorDrawable(ContextCompat.getColor(context, android.R.color.white));
		}
		PercentageView view = new PercentageView(context);
		view.setTextSize(textSize);
		view.setPositiveBackground(positiveBg);
		view.setNegativeBackground(negativeBg);
		view.setPercentage(percent, text);
		return renderToString(view, width, height);
	}

	private static String renderToString(PercentageView view, int width,
			int height) {
		// The view is never attached to a window, so the cache is enabled and measure and layout
		// are run here before the cache is built.
		view.setDrawingCacheEnabled(true);
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// The bitmap is copied out of the drawing cache before encoding.
		Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
		return BitmapEncoder.encode(bm);
	}

	private void applyLayoutParams() {
		// Both children are MATCH_PARENT wide, so LinearLayout shrinks each one from the full
		// width by its weight's share of the overflow, and a larger weight gives a narrower view.
		// At 30 percent the positive view gets weight 70 and ends up at 30% of the width. At 0
		// percent it gets weight 100 and ends up with no width.
		LinearLayout.LayoutParams negativeLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, negativeShare);
		positiveView.setLayoutParams(negativeLayoutParams);
		LinearLayout.LayoutParams positiveLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, positivePercent);
		negativeView.setLayoutParams(positiveLayoutParams);
	}

	public void setPercentage(int percent, String text) {
		negativeShare = 100 - percent;
		positivePercent = percent;
		if (text != null) {
			setText(text);
		} else {
			// Without an explicit text, 0 shows the "closed" string and any other value shows "N%
			// " followed by the "open" string, for example "30% ".
			if (percent == 0)
				setText(getContext().getString(R.string.Geschlossen));
			else
				setText(percent + "% " + getContext().getString(R.string.offen));
		}
		applyLayoutParams();
	}

	public void initViews(Context context) {

		// The bars fill the whole frame, and the label is added after them so it draws on top.
		LinearLayout bars = new LinearLayout(context);
		bars.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		bars.setOrientation(LinearLayout.HORIZONTAL);

		positiveView = new View(context);
		negativeView = new View(context);

		setNegativeBackground(createGradient(Color.rgb(240, 197, 202),
				Color.rgb(223, 200, 204)));
		setPositiveBackground(createGradient(Color.rgb(142, 223, 105),
				Color.rgb(57, 133, 19)));

		bars.addView(positiveView);
		bars.addView(negativeView);

		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.WHITE);
		label.setTextSize(12);

		addView(bars);
		addView(label);

		// Both weights are still 0 here; the constructors then call setPercentage to set real
		// values.
		applyLayoutParams();
	}

	public void setNegativeBackground(Drawable bg) {
		ImageHelper.setViewBackground(negativeView, bg);
	}

	public void setPositiveBackground(Drawable bg) {
		ImageHelper.setViewBackground(positiveView, bg);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setTextSize(int textSize) {
		label.setTextSize(textSize);
	}
}
