/*
 * Draws a row of five square bars that show a PasswordStrength: bars below its level take its
 * colour and the rest take the unsafe colour. Bars are barHeight square with 2 px gaps, and
 * onMeasure fixes the size from that alone.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PasswordSafetyView extends View {

	private Paint paint;

	private int barHeight = 35;

	private PasswordStrength safety = PasswordStrength.createUnsafe();

	public PasswordSafetyView(Context context) {
		super(context);
		initPaint();
	}

	public PasswordSafetyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private int colorForLevel(int level) {
		// Bar indices below the level get the strength colour, so level 3 colours bars 0 to 2.
		return level < safety.getLevel() ? safety.getColor() : PasswordStrength.createUnsafe().getColor();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	private void drawBar(int i, Canvas canvas) {
		// Bar i starts at i*(barHeight+2), so with a height of 35, bar 2 spans x 74 to 109.
		canvas.drawRect(i * barHeight + i * 2, 0, (i + 1) * barHeight + i * 2, barHeight, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < 5; i++) {
			paint.setColor(colorForLevel(i));
			drawBar(i, canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is five bars plus four gaps, so a height of 35 gives 183 px. The parent's
		// specs are ignored.
		setMeasuredDimension(5 * barHeight + 2 * (5 - 1), barHeight);
	}

	public void setHeight(int height) {
		// Only stores the size, which the next onMeasure and onDraw use.
		barHeight = height;
	}

	public void setSafety(PasswordStrength safety) {
		this.safety = safety;
		invalidate();
	}
}
