/*
 * Text view drawn rotated by a quarter turn, with width and height swapped during measurement so
 * the rotated text fits. The gravity checked at construction sets the direction. Bottom vertical
 * gravity is changed to top and the text reads bottom-to-top; any other gravity reads
 * top-to-bottom.
 */
package de.mirorix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {

	private boolean rotated;

	public VerticalTextView(Context context) {
		super(context);
		adjustGravity();
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adjustGravity();
	}

	public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		adjustGravity();
	}

	@SuppressLint("NewApi")
	public VerticalTextView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		adjustGravity();
	}

	private void adjustGravity() {
		// Make the gravity work for us, not against us
		int gravity = getGravity();

		// counteract gravity rotation if BOTTOM
		if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			// Keeps the horizontal bits and replaces BOTTOM with TOP, so BOTTOM|LEFT becomes
			// TOP|LEFT.
			setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
					| Gravity.TOP);
			rotated = false;
		} else {
			rotated = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint textPaint = getPaint();
		// Layout.draw paints with this paint directly, so the current text color and drawable
		// state are copied in first.
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();

		canvas.save();

		if (rotated) {
			canvas.translate(getWidth(), 0);
			// Turning 90 degrees around the top-right corner makes the text run downward. The
			// other branch turns -90 degrees around the bottom-left corner so it runs upward.
			canvas.rotate(90);
		} else {
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}
		// Padding is applied after rotation, so it is measured along the text's own axes.
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped and then swaps the result back. Text measured 200 wide
		// and 40 tall reports 40 by 200.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
}
