package de.mirorix.views;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view whose text size shrinks, from the size last set with setTextSize down to a 8 sp floor,
 * until its longest word fits the width, so words are not broken. When the text still needs more
 * than one line, the multiline listener is told (after the layout pass).
 */
public class FontFitTextView extends AppCompatTextView {

	private float maxTextSize;
	private float minTextSize;
	private CompletionCallback multilineListener;
	private final TextPaint testPaint = new TextPaint();

	public FontFitTextView(Context context) {
		super(context);
		init();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				getResources().getDisplayMetrics());
	}

	public void setMultilineListener(CompletionCallback multilineListener) {
		this.multilineListener = multilineListener;
	}

	/**
	 * Sets the largest size the text may take; fitting starts from it.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		// the super constructor may call this before the fields are set
		if (testPaint != null) {
			refitText(getText().toString(), getWidth());
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// called from the super constructor before init
		if (testPaint != null && maxTextSize > 0) {
			refitText(text.toString(), getWidth());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}

	private void refitText(String text, int viewWidth) {
		int available = viewWidth - getPaddingLeft() - getPaddingRight();
		if (available <= 0 || text.isEmpty()) {
			return;
		}
		testPaint.set(getPaint());
		float size = maxTextSize;
		testPaint.setTextSize(size);
		float longestWord = longestWordWidth(text, testPaint);
		while (longestWord > available && size > minTextSize) {
			size = Math.max(minTextSize, size - 1f);
			testPaint.setTextSize(size);
			longestWord = longestWordWidth(text, testPaint);
		}
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if (multilineListener != null && !isSingleLineText(text, available)) {
			final CompletionCallback listener = multilineListener;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete();
				}
			});
		}
	}

	private boolean isSingleLineText(String text, int available) {
		return testPaint.measureText(text) <= available;
	}

	private static float longestWordWidth(String text, Paint paint) {
		float max = 0;
		for (String word : text.split("\\s+")) {
			max = Math.max(max, paint.measureText(word));
		}
		return max;
	}
}
