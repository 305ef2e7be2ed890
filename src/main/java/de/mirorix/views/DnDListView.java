package de.mirorix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.mirorix.alpregio.Emsland.R;

/**
 * List whose items can be dragged by their drag indicator (R.id.dndItem_dragIndicator). While an
 * item is dragged, a copy of it follows the finger, drawn over the list, and the drag pixel
 * listener hears of it in screen coordinates: onBoundsChangedWithPadding(start, start, x, y, 0) when
 * the drag starts, onBoundsChanged(left, top, x, y) on every move, and
 * onBoundsChangedWithMargins(start, end, left, top, right, bottom) at the drop, with end -1 when
 * the drop is not over an item.
 */
public class DnDListView extends ListView {

	private LayoutCallback dragListener;
	private int dragIndex = -1;
	private Bitmap dragBitmap;
	private int dragOffsetY;
	private int dragTop;
	private final int[] screenLocation = new int[2];
	private final Paint dragPaint = new Paint();

	public DnDListView(Context context) {
		super(context);
		dragPaint.setAlpha(180);
	}

	public DnDListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(180);
	}

	public void setDragPixelListener(LayoutCallback dragListener) {
		this.dragListener = dragListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dragListener != null && ev.getAction() == MotionEvent.ACTION_DOWN && startDrag(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * A drag starts only on a down over an item's drag indicator.
	 */
	private boolean startDrag(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		View item = getChildAt(position - getFirstVisiblePosition());
		if (item == null) {
			return false;
		}
		View handle = item.findViewById(R.id.dndItem_dragIndicator);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		int[] handleLocation = new int[2];
		handle.getLocationOnScreen(handleLocation);
		int rawX = (int) ev.getRawX();
		if (rawX < handleLocation[0] || rawX > handleLocation[0] + handle.getWidth()) {
			return false;
		}
		if (item.getWidth() <= 0 || item.getHeight() <= 0) {
			return false;
		}
		dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(dragBitmap));
		dragIndex = position;
		dragOffsetY = y - item.getTop();
		dragTop = item.getTop();
		dragListener.onBoundsChangedWithPadding(dragIndex, dragIndex, rawX, (int) ev.getRawY(), 0);
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragIndex == -1 || dragListener == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				dragTop = y - dragOffsetY;
				getLocationOnScreen(screenLocation);
				dragListener.onBoundsChanged(screenLocation[0], screenLocation[1] + dragTop, (int) ev.getRawX(), (int) ev.getRawY());
				scrollNearEdges(y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragTop = y - dragOffsetY;
				int start = dragIndex;
				int end = ev.getAction() == MotionEvent.ACTION_UP ? pointToPosition(getWidth() / 2, y) : start;
				getLocationOnScreen(screenLocation);
				int left = screenLocation[0];
				int top = screenLocation[1] + dragTop;
				int right = left + dragBitmap.getWidth();
				int bottom = top + dragBitmap.getHeight();
				stopDrag();
				dragListener.onBoundsChangedWithMargins(start, end, left, top, right, bottom);
				break;
			default:
				break;
		}
		return true;
	}

	private void scrollNearEdges(int y) {
		int edge = getHeight() / 6;
		if (y < edge) {
			smoothScrollBy(-edge / 4, 0);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge / 4, 0);
		}
	}

	private void stopDrag() {
		dragIndex = -1;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, 0, dragTop, dragPaint);
		}
	}
}
