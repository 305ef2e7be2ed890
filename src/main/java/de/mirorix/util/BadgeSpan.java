/*
 * Draws a run of text as a badge: a filled rectangle with the text scaled and centered inside it.
 * getSize measures the scaled text into the shared bounds field, and draw reuses those bounds, so
 * draw relies on getSize having run for the same text first. Both methods restore every Paint
 * setting they change.
 */
package de.mirorix.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

public class BadgeSpan extends ReplacementSpan {

    private float textScale;
    private int backgroundColor;
    private int textColor;
    private Rect bounds;
    private float padding;

    public BadgeSpan(int backgroundColor, int textColor, float scale, float padding) {
	this.backgroundColor = backgroundColor;
	this.textColor = textColor;
	this.textScale = scale;
	bounds = new Rect();
	this.padding = padding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
	float origTextSize = paint.getTextSize();
	paint.setTextSize(textScale * origTextSize);
	paint.getTextBounds(text.toString(), start, end, bounds);
	paint.setTextSize(origTextSize);
	// The width is the scaled text width plus padding on each side; for example, 40 + 2 × 6 = 52.
	return Math.round(bounds.width() + padding * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
	float originalTextSize = paint.getTextSize();
	Align originalTextAlign = paint.getTextAlign();
	int originalColor = paint.getColor();

	paint.setColor(backgroundColor);
	// centerY is the middle of the line box. The rectangle extends half the text height plus the
	// padding above and below it.
	final int centerY = top + Math.round((bottom - top) / 2f);

	canvas.drawRect(x, (centerY - bounds.height() / 2) - padding, x + bounds.width() + padding * 2, (centerY + bounds.height() / 2) + padding, paint);

	paint.setTextSize(originalTextSize * textScale);
	paint.setTextAlign(Paint.Align.CENTER);
	paint.setColor(textColor);

	// With CENTER alignment, this x is the badge's horizontal middle. The baseline sits half a
	// text height below centerY, which puts the glyphs roughly in the vertical center.
	canvas.drawText(text.subSequence(start, end).toString(), x + padding + bounds.width() / 2, centerY + bounds.height() / 2, paint);

	// The paint is restored because the caller passes in the same Paint used for the surrounding
	// text.
	paint.setTextSize(originalTextSize);
	paint.setTextAlign(originalTextAlign);
	paint.setColor(originalColor);
    }
}
