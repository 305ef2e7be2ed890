package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import de.mirorix.fragments.AvalancheWarningFragment;
import de.mirorix.misc.GridStyleables;

/**
 * Draws an avalanche warning triangle, optionally split into two levels.
 */
public class AvalancheWarningTriangleView extends View {
	private SplitMode mode;
	private boolean roundCorners;
	private boolean useHalfViewWidth;

	private int mainColor;
	private int secondaryColor;
	private int textColor;
	private int additionalTextColor;

	private String mainText;
	private String secondaryText;
	private String additionalText;

	private Paint paint;
	private Path path;
	private PathEffect pathEffect;

	private float triangleHeightRatio;

	private int viewWidth;
	private int viewHeight;

	public AvalancheWarningTriangleView(Context context) {
		this(context, null);
	}

	public AvalancheWarningTriangleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AvalancheWarningTriangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, GridStyleables.AvalanceWarningTriangleView, 0, 0);
		try {
			// The integer is an ordinal into SplitMode. A value outside its range throws.
			this.mode = SplitMode.values()[attributes.getInteger(0, 0)];
			this.roundCorners = attributes.getBoolean(8, true);
			this.useHalfViewWidth = attributes.getBoolean(9, false);

			this.mainColor = attributes.getColor(4, Color.RED);
			this.secondaryColor = attributes.getColor(5, Color.RED);
			this.textColor = attributes.getColor(6, Color.WHITE);
			this.additionalTextColor = attributes.getColor(7, Color.GRAY);

			// Null texts become "" so drawText always gets a string. additionalText may stay null,
			// and null skips the side label.
			this.mainText = attributes.getString(1);
			if (this.mainText == null) {
				this.mainText = "";
			}
			this.secondaryText = attributes.getString(2);
			if (this.secondaryText == null) {
				this.secondaryText = "";
			}

			this.additionalText = attributes.getString(3);
		} finally {
			attributes.recycle();
		}

		paint = new Paint();
		path = new Path();
		// Stays null until onSizeChanged runs with round corners enabled.
		pathEffect = null;

		// sqrt(3)/2 ≈ 0.866 is the height of an equilateral triangle per unit of side.
		triangleHeightRatio = (float) Math.sqrt(3) / 2;

		// -1 means the size is not known yet; onDraw draws nothing until onSizeChanged sets it.
		viewWidth = viewHeight = -1;
	}

	/**
	 * Renders the view to a bitmap
	 * 
	 * @param context The context to use for the view used to render
	 * @param width The resulting bitmap width
	 * @param height The resulting bitmap height
	 * @param avalancheLevels The avalanche levels to render
	 * @return The rendered output
	 */
	public static Bitmap renderToBitmap(Context context, int width, int height, int[] avalancheLevels) {
		// Null or empty levels return null. Only the first two levels are used.
		Bitmap rendered = null;
		// Bitmaps may only be created if we've got at least one level
		if (avalancheLevels != null && avalancheLevels.length > 0) {
			// Initialize the triangle view
			final AvalancheWarningTriangleView view = new AvalancheWarningTriangleView(context);
			view.setTextColor(Color.WHITE);
			view.setMainColor(AvalancheWarningFragment.getWarningColor(context, avalancheLevels[0]));
			view.setMainText(AvalancheWarningFragment.levelToString(avalancheLevels[0]));

			if (avalancheLevels.length > 1) {
				// Has a secondary avalanche level, so display split-view
				view.setMode(SplitMode.SPLIT);
				view.setSecondaryColor(AvalancheWarningFragment.getWarningColor(context, avalancheLevels[1]));
				view.setSecondaryText(AvalancheWarningFragment.levelToString(avalancheLevels[1]));
			}

			// Prepare view size
			view.setDrawingCacheEnabled(true);
			// onMeasure squares the size down, so the bitmap can be smaller than requested. For
			// example, 100x80 in a non-split-text mode gives 80x80.
			final int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			final int hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			view.measure(wSpec, hSpec);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			view.buildDrawingCache();
			// Create bitmap, based on the drawing cache
			rendered = Bitmap.createBitmap(view.getDrawingCache());
			view.destroyDrawingCache();
		}
		return rendered;
	}

	/**
	 * Helper function that draws a simple, mono-colored line.
	 * 
	 * @param x The x component of the starting position of the line.
	 * @param y The y component of the starting position of the line.
	 * @param width The width of the line.
	 * @param lineWidth The line thickness.
	 * @param paint The paint object used to draw.
	 * @param color The color to draw with.
	 */
	private void drawLine(Canvas canvas, float x, float y, float width, float lineWidth, Paint paint, int color) {
		// The paint is shared by all helpers, so it is reset to drop style and effects left by the
		// previous call.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setPathEffect(null);
		paint.setColor(color);
		paint.setStrokeWidth(lineWidth);
		canvas.drawLine(x, y, x + width, y, paint);
	}

	/**
	 * Helper function that draws a mono-colored bold text, horizontally centered at the specified x position.
	 * 
	 * @param cx The center x component of the text.
	 * @param cy The center y component of the text.
	 * @param size The size of the text to use (see paint documentation).
	 * @param text The text to draw.
	 * @param paint The paint object used to draw.
	 * @param color The color to draw width.
	 */
	private void drawCenteredText(Canvas canvas, float cx, float cy, float size, String text, Paint paint, int color) {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setPathEffect(null);
		paint.setColor(color);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(size);

		// The text is shifted left by half its width. The baseline sits size/1.5 below cy; size 30
		// puts it 20px lower.
		canvas.drawText(text, cx - (paint.measureText(text) / 2), cy + (size / 1.5f), paint);
	}

	/**
	 * Helper function that draws a simple, mono-colored triangle, placed at the specified position, with the specified dimensions.
	 * 
	 * @param cx The center x component of the triangle.
	 * @param y The top y component of the triangle.
	 * @param width The width of the triangle.
	 * @param height The height of the triangle.
	 * @param path The path object used for drawing.
	 * @param paint The paint object used for drawing.
	 * @param pathEffect The path effect to be applied to the triangle.
	 * @param color The color to draw with.
	 */
	private void drawTriangle(Canvas canvas, float cx, float y, int width, float height, Path path, Paint paint, PathEffect pathEffect,
			int color) {
		paint.reset();
		// FILL_AND_STROKE with a zero stroke fills the shape. The corner path effect then rounds
		// its outline.
		paint.setStrokeWidth(0f);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);

		path.reset();
		// The base is placed at y = height, not y + height; every caller passes y = 0.
		path.moveTo(cx, y);
		path.lineTo(cx + (width / 2f), height);
		path.lineTo(cx - (width / 2f), height);
		path.close();

		if (pathEffect != null) {
			paint.setPathEffect(pathEffect);
		}

		paint.setColor(color);
		canvas.drawPath(path, paint);
	}

	/**
	 * Helper function that draws a mono-colored text, placed at the specified position.
	 * 
	 * @param x The x component of the text.
	 * @param y The y compontent of the text.
	 * @param size The size of the text to use (see paint documentation).
	 * @param text The text to draw.
	 * @param paint The paint object used to draw.
	 * @param color The color to draw with.
	 */
	private void drawLeftAlignedText(Canvas canvas, float x, float y, float size, String text, Paint paint, int color) {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setPathEffect(null);
		paint.setColor(color);
		paint.setTextSize(size);

		canvas.drawText(text, x, y, paint);
	}

	/**
	 * Helper function that draws a triangle with the supplied path effect. If round corners are enabled, the lower part of the triangle
	 * is painted over again without the path effect, so only the top corner stays rounded.
	 * 
	 * @param cx The center x component of the triangle.
	 * @param y The top y component of the triangle.
	 * @param width The width of the triangle.
	 * @param height The height of the triangle.
	 * @param path The path object to use for drawing.
	 * @param paint The paint object to use for drawing.
	 * @param pathEffect The path effect to apply to the triangle.
	 * @param color The color to drawn with.
	 */
	private void drawRoundedTriangle(Canvas canvas, float cx, float y, int width, float height, Path path, Paint paint,
			PathEffect pathEffect, int color) {
		// Draw mono-colored triangle
		drawTriangle(canvas, cx, y, width, height, path, paint, pathEffect, color);

		if (this.roundCorners) {
			paint.reset();
			paint.setStrokeWidth(0f);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			paint.setColor(color);

			// This repaints the lower band without the effect so only the apex stays rounded. With
			// width 100, topHeight is 65 and topSlope ≈ 56.3, so the band's top edge lies on the
			// triangle's sides.
			float topHeight = width * 0.65f;
			float topSlope = topHeight * triangleHeightRatio;

			path.reset();
			path.moveTo(cx + (width / 2f), height);
			path.lineTo(cx - (width / 2f), height);
			path.lineTo(cx - (topHeight / 2), y + topSlope);
			path.lineTo(cx + (topHeight / 2), y + topSlope);
			path.close();

			// Draw the lower part without rounded corners
			canvas.drawPath(path, paint);
		}
	}

	public String getAdditionalText() {
		return additionalText;
	}

	public int getAdditionalTextColor() {
		return additionalTextColor;
	}

	public int getMainColor() {
		return mainColor;
	}

	public String getMainText() {
		return mainText;
	}

	public SplitMode getMode() {
		return mode;
	}

	public int getSecondaryColor() {
		return secondaryColor;
	}

	public String getSecondaryText() {
		return secondaryText;
	}

	public int getTextColor() {
		return textColor;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until onSizeChanged() has set the view size
		if (viewWidth != -1 && viewHeight != -1) {
			// A zero dimension falls back to the other one.
			int cwidth = (viewWidth != 0 ? viewWidth : viewHeight);
			int cheight = (viewHeight != 0 ? viewHeight : viewWidth);

			if (mode.isSplitText()) {
				// Split-text modes keep about 43% of the width for the side label; 350 becomes
				// 200. The int result is truncated.
				cwidth /= 1.75f;
			}
			// The triangle's side is the smaller of the two, so it fits the box.
			cheight = cwidth <= cheight ? cwidth : cheight;

			// A quarter of the side, used as the text size.
			float offsetY = cheight * 0.25f;
			float inHeight = cheight * triangleHeightRatio;
			float centerX = (float) cwidth / 2f;

			if (mode == SplitMode.SPLIT_TEXT_LEFT) {
				// Moves the triangle to the right edge so the label has room on the left.
				centerX += viewWidth - cwidth;
			}
			float centerY = inHeight / 2f;

			// The full triangle in mainColor forms the lower band. The smaller secondary triangle
			// covers its apex.
			drawTriangle(canvas, centerX, 0f, cheight, inHeight, path, paint, pathEffect, mainColor);

			switch (mode) {
			case SINGLE:
				drawCenteredText(canvas, centerX, centerY, offsetY, mainText, paint, textColor);
				break;
			case SPLIT:
			case SPLIT_TEXT_LEFT:
			case SPLIT_TEXT_RIGHT:
				// Side 200 gives triangleWidth 130 and triangleHeight ≈ 112.6.
				final int triangleWidth = (int) (cheight * 0.65f);
				final float triangleHeight = triangleWidth * triangleHeightRatio;

				drawRoundedTriangle(canvas, centerX, 0f, triangleWidth, triangleHeight, path, paint, pathEffect, secondaryColor);

				// The main text sits a third of the small triangle's height lower, in the band.
				// The secondary text is centered in the small triangle.
				drawCenteredText(canvas, centerX, centerY + (triangleHeight / 3f), offsetY, mainText, paint, textColor);
				drawCenteredText(canvas, centerX, triangleHeight / 2f, offsetY, secondaryText, paint, textColor);

				if (mode.isSplitText() && additionalText != null) {
					final float textSize = cheight * 0.2f;
					// The size is set before measuring so textWidth matches the size
					// drawLeftAlignedText uses.
					paint.reset();
					paint.setTextSize(textSize);

					final float textWidth = paint.measureText(additionalText);
					// Puts the baseline slightly above the line.
					final float textHeight = triangleHeight - (textSize / 3.5f);

					float lineX;
					float lineY;
					float lineWidth;
					float textX;

					// Right: the line runs from the small triangle's left corner over 95% of the
					// remaining width, and the text ends at the line's end.
					if (mode == SplitMode.SPLIT_TEXT_RIGHT) {
						float diff = centerX - (triangleWidth / 2f);

						lineX = centerX - (triangleWidth / 2f);
						lineY = triangleHeight;
						lineWidth = ((viewWidth - diff) * 0.95f);

						textX = lineX + lineWidth - textWidth;
					} else {
						lineX = centerX + (triangleWidth / 2f);
						lineY = triangleHeight;
						// A negative width draws leftwards from the small triangle's right corner
						// and stops at 5% of lineX. The text starts at 5% of the view width.
						lineWidth = -(lineX * 0.95f);

						textX = viewWidth * 0.05f;
					}

					// 2% of the triangle width, but never below 1px.
					final float lineWidthStroke = Math.max(1f, (float) triangleWidth / 50f);

					drawLine(canvas, lineX, lineY, lineWidth, lineWidthStroke, paint, additionalTextColor);
					drawLeftAlignedText(canvas, textX, textHeight, textSize, additionalText, paint, additionalTextColor);
				}
				break;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// A zero dimension takes the other one, and the width is then cut to the smaller. 300x0
		// gives 300x300, or 300x150 in split-text modes.
		w = ((w == 0 && h != 0) ? h : w);
		h = ((h == 0 && w != 0) ? w : h);
		w = ((h <= w) ? h : w);

		if (mode.isSplitText()) {
			setMeasuredDimension(w, w / 2);
		} else {
			setMeasuredDimension(w, this.useHalfViewWidth ? w / 2 : w);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.viewWidth = w;
		this.viewHeight = h;

		// The corner radius is 15% of the triangle side and is fixed only here. Changing round
		// corners later takes effect at the next size change.
		if (this.roundCorners) {
			int cwidth = (mode.isSplitText()) ? (int) (w / 1.75f) : w;
			cwidth = h <= cwidth ? h : cwidth;

			pathEffect = new CornerPathEffect(cwidth * 0.15f);
			paint.setPathEffect(pathEffect);
		}
	}

	public void setAdditionalText(String additionalText) {
		this.additionalText = additionalText;
	}

	public void setAdditionalTextColor(int additionalTextColor) {
		this.additionalTextColor = additionalTextColor;
	}

	public void setMainColor(int mainColor) {
		this.mainColor = mainColor;
	}

	public void setMainText(String mainText) {
		this.mainText = mainText;
	}

	/**
	 * Setters only store values. They trigger neither a redraw nor a new measure.
	 */
	public void setMode(SplitMode mode) {
		this.mode = mode;
	}

	/**
	 * Specifies whether the triangle should use rounded corners.
	 * 
	 * @param roundCorners true iff the triangle should use rounded corners.
	 */
	public void setRoundCorners(boolean roundCorners) {
		this.roundCorners = roundCorners;
	}

	public void setSecondaryColor(int secondaryColor) {
		this.secondaryColor = secondaryColor;
	}

	public void setSecondaryText(String secondaryText) {
		this.secondaryText = secondaryText;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setUseHalfViewWidth(boolean useHalfViewWidth) {
		this.useHalfViewWidth = useHalfViewWidth;
	}
}
