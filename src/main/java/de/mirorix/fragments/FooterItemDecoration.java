/*
 * Shows a centered line of text under the last item of a RecyclerView. The constructor measures
 * the text once, getItemOffsets adds three text heights of space below the last item, and onDraw
 * writes the text into that space.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.LayoutUtils;

class FooterItemDecoration extends RecyclerView.ItemDecoration {
	final RecyclerListFragment owner;

	private final String text;
	private final Paint paint;
	private final int textWidth;
	private final int textHeight;

	public FooterItemDecoration(RecyclerListFragment owner, Context context, int textResId) {
		this.owner = owner;
		this.text = context.getString(textResId);

		// Built from RecyclerListFragment.onCreateView, when owner.getActivity(), used for the
		// text size below, is available.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(ContextCompat.getColor(context, R.color.black));
		// 14 dp converted to pixels by the display density.
		paint.setTextSize(LayoutUtils.getDisplayInfo(owner.getActivity()).toPixels(14));
		paint.setTextAlign(Paint.Align.LEFT);

		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		textHeight = bounds.height();
		textWidth = bounds.width();
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Unter dem letzten Item Platz für den Footer-Text lassen
		if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
			// With a text height of 20 px this reserves 60 px, and onDraw puts the text baseline
			// 40 px below the item.
			outRect.set(0, 0, 0, textHeight * 3);
		} else {
			outRect.setEmpty();
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Left edge for drawing, since the paint aligns text left: width 1080 and text width 300
		// give 540 - 150 = 390.
		int centerX = parent.getWidth() / 2 - textWidth / 2;

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = parent.getChildAt(i);

			int position = parent.getChildAdapterPosition(childView);
			if (position == parent.getAdapter().getItemCount() - 1) {
				int top = childView.getBottom() + 2 * textHeight;
				c.drawText(text, centerX, top, paint);
			}
		}
	}
}
