/*
 * Draws a one-dp line of a fixed color below the children of a RecyclerView. getItemOffsets
 * reserves the line's height under each item so rows do not cover it, and onDraw paints the line
 * into that gap on each pass over the visible children.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.mirorix.util.LayoutUtils;

class DividerItemDecoration extends RecyclerView.ItemDecoration {
	final RecyclerListFragment owner;

	private Drawable divider;
	/**
	 * When false, the last adapter item gets no reserved space below it; RecyclerListFragment
	 * passes true when a footer is shown.
	 */
	private boolean includeLast;
	private int dividerHeight;
	private int paddingLeft;
	private int paddingRight;
	/**
	 * Scratch values overwritten for each child inside onDraw; they carry no state between calls.
	 */
	private int childBottom;
	private int dividerBottom;

	private View childView;
	private RecyclerView.LayoutParams childParams;

	public DividerItemDecoration(RecyclerListFragment owner, Context context, int dividerColor, boolean includeLast) {
		this.owner = owner;
		divider = new ColorDrawable(ContextCompat.getColor(context, dividerColor));
		dividerHeight = LayoutUtils.dpToPxRounded(context, 1.0F);
		this.includeLast = includeLast;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Unter dem Item muss Platz für den Divider bleiben, der letzte bleibt ohne Divider, außer includeLast ist gesetzt
		if (includeLast || parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
			outRect.bottom = dividerHeight;
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		paddingLeft = parent.getPaddingLeft();
		// Right edge of the line, so it spans the parent's width minus both paddings; a width of
		// 1080 with padding 16 on each side gives 16 to 1064.
		paddingRight = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			childView = parent.getChildAt(i);

			childParams = (RecyclerView.LayoutParams) childView.getLayoutParams();
			// Der Divider wird unter jedem Item dargestellt
			childBottom = childView.getBottom() + childParams.bottomMargin; // Oberkante Divider
			dividerBottom = childBottom + dividerHeight; // Unterkante Divider

			divider.setBounds(paddingLeft, childBottom, paddingRight, dividerBottom);
			divider.draw(c);
		}
	}
}
