/*
 * A ListView that keeps the header of the current section drawn over the top of the list. A
 * PinnedSectionListAdapter decides which view types are pinned, and the two find methods scan
 * positions for them. inflatePinnedHeader builds and measures a header view through the adapter,
 * reusing the view of the previously recycled holder. dispatchDraw then paints it above the
 * children, shifted by pinnedOffset. The constructors register PinnedSectionScrollListener as the
 * real scroll listener, and any other listener is only kept in userScrollListener. The
 * package-visible fields hold the state shared with those helpers.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

	/**
	 * recycledHeader holds the previous holder, whose view is passed back as convertView on the
	 * next inflate.
	 */
	SectionHolder recycledHeader;
	SectionHolder pinnedHeader;
	int pinnedOffset;

	private AbsListView.OnScrollListener internalScrollListener = new PinnedSectionScrollListener(this);

	AbsListView.OnScrollListener userScrollListener;

	/**
	 * Checks count positions, starting at position itself, and returns the first pinned one or -1.
	 * The adapter must be a PinnedSectionListAdapter, and position+count must stay within the
	 * adapter's range.
	 */
	final int findNextPinnedPosition(int position, int count) {
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		for (int index = 0; index < count; index++) {
			int nextPos = position + index;
			int nextPosType = adapter.getItemViewType(nextPos);
			if (adapter.isItemViewPinned(nextPosType)) {
				return nextPos;
			}
		}
		return -1;
	}

	/**
	 * Moves the current header into the recycled slot so that its view can be reused.
	 */
	final void recyclePinnedHeader() {
		recycledHeader = pinnedHeader;
		pinnedHeader = null;
	}

	final void inflatePinnedHeader(int position) {
		SectionHolder section = recycledHeader;
		View pinnedView = section == null ? null : section.view;
		recycledHeader = null;
		View target = getAdapter().getView(position, pinnedView, this);
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) target.getLayoutParams();
		int heightMode;
		int heightSize;
		// With no layout params, the header may be at most as tall as the list.
		if (lp == null) {
			heightMode = MeasureSpec.AT_MOST;
			heightSize = getHeight();
		} else {
			heightMode = MeasureSpec.getMode(lp.height);
			heightSize = MeasureSpec.getSize(lp.height);
		}
		// A plain pixel height such as 48 carries no mode bits, so it reads as UNSPECIFIED with
		// size 48 and is measured as exactly 48.
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			heightMode = MeasureSpec.EXACTLY;
		}
		// The header height is capped at the list's inner height.
		int maxHeight = getHeight() - getListPaddingTop() - getListPaddingBottom();
		if (heightSize > maxHeight) {
			heightSize = maxHeight;
		}
		int maxWidth = getWidth() - getListPaddingLeft() - getListPaddingRight();
		int widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		target.measure(widthSpec, heightSpec);
		// The header is laid out at the origin; dispatchDraw positions it with a canvas
		// translation.
		target.layout(0, 0, target.getMeasuredWidth(), target.getMeasuredHeight());
		pinnedOffset = 0;
		if (section == null) {
			section = new SectionHolder();
		}
		section.position = position;
		section.view = target;
		pinnedHeader = section;
	}

	/**
	 * Scans backward from position itself to 0 and returns the nearest pinned position, or -1 if
	 * none exists.
	 */
	final int findPreviousPinnedPosition(int position) {
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		for (int prevPos = position; prevPos >= 0; prevPos--) {
			int prevPosType = adapter.getItemViewType(prevPos);
			if (adapter.isItemViewPinned(prevPosType)) {
				return prevPos;
			}
		}
		return -1;
	}

	private void initScrollListener() {
		setOnScrollListener(internalScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollListener();
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollListener();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children puts the header over the list items.
		super.dispatchDraw(canvas);
		if (pinnedHeader != null) {
			int translateX = getListPaddingLeft();
			int translateY = getListPaddingTop();
			View view = pinnedHeader.view;
			canvas.save();
			// The clip is set before the translation, so a negative pinnedOffset slides the header
			// upward and cuts it off at the list's top padding.
			canvas.clipRect(translateX, translateY, translateX + view.getWidth(),
					translateY + view.getHeight());
			canvas.translate(translateX, translateY + pinnedOffset);
			drawChild(canvas, pinnedHeader.view, getDrawingTime());
			canvas.restore();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both slots end up null, so the header is rebuilt from scratch for the new configuration.
		recyclePinnedHeader();
		recycledHeader = null;
		pinnedHeader = null;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		// Posting the update defers the header rebuild until after the restore pass has finished.
		post(new HeaderUpdateRunnable(this));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Only the internal listener reaches ListView; any other listener is stored for the
		// internal one to use.
		if (l == internalScrollListener) {
			super.setOnScrollListener(l);
		} else {
			userScrollListener = l;
		}
	}
}
