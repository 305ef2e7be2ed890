package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * Drawer of a handle and a content view (named by android:handle and android:content). Closed, only
 * the handle shows at the bottom edge (vertical, the default) or the right edge
 * (android:orientation="horizontal"); open, the handle sits at android:topOffset from the top or
 * left edge with the content after it. A tap on the handle opens or closes it with an animation
 * driven by DrawerHandler (message 1000); a locked drawer ignores taps.
 */
public class SlidingDrawer extends ViewGroup {

	private static final int MSG_ANIMATE = 1000;
	private static final int FRAME_MS = 16;
	/** Animation speed in pixels per second. */
	private static final float VELOCITY_DP = 1500f;

	/** While locked, taps on the handle do nothing. */
	boolean locked;
	/** Whether the drawer is open (set when an opening animation ends). */
	boolean expanded;

	private final int handleId;
	private final int contentId;
	private final boolean vertical;
	private final int topOffset;
	private final int bottomOffset;

	private View handle;
	private View content;
	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;

	private final DrawerHandler handler = new DrawerHandler(this);
	private boolean animating;
	private boolean animatingOpen;
	/** Handle offset from its open position during an animation. */
	private float position;
	private long lastFrameTime;

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		int[] wanted = { android.R.attr.orientation, android.R.attr.handle, android.R.attr.content,
				android.R.attr.topOffset, android.R.attr.bottomOffset };
		int[] sorted = wanted.clone();
		Arrays.sort(sorted);
		TypedArray a = context.obtainStyledAttributes(attrs, sorted);
		vertical = a.getInt(indexOf(sorted, android.R.attr.orientation), 1) == 1;
		handleId = a.getResourceId(indexOf(sorted, android.R.attr.handle), 0);
		contentId = a.getResourceId(indexOf(sorted, android.R.attr.content), 0);
		topOffset = (int) a.getDimension(indexOf(sorted, android.R.attr.topOffset), 0);
		bottomOffset = (int) a.getDimension(indexOf(sorted, android.R.attr.bottomOffset), 0);
		a.recycle();
	}

	private static int indexOf(int[] array, int value) {
		return Arrays.binarySearch(array, value);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = handleId != 0 ? findViewById(handleId) : getChildAt(0);
		content = contentId != 0 ? findViewById(contentId) : getChildAt(1);
		if (handle == null || content == null) {
			throw new IllegalArgumentException("SlidingDrawer needs a handle and a content child");
		}
		handle.setOnClickListener(new DrawerHandleClickListener(this));
		content.setVisibility(View.GONE);
	}

	public View getHandle() {
		return handle;
	}

	public View getContent() {
		return content;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		closeListener = listener;
	}

	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
	}

	public boolean isOpened() {
		return expanded;
	}

	/** Opens without animation. */
	public void open() {
		handler.removeMessages(MSG_ANIMATE);
		animating = false;
		setOpened();
	}

	/** Closes without animation. */
	public void close() {
		handler.removeMessages(MSG_ANIMATE);
		animating = false;
		setClosed();
	}

	public void animateOpen() {
		startAnimation(true);
	}

	public void animateClose() {
		startAnimation(false);
	}

	private void startAnimation(boolean open) {
		if (!animating) {
			position = expanded ? 0 : closedPosition();
		}
		animating = true;
		animatingOpen = open;
		content.setVisibility(View.VISIBLE);
		lastFrameTime = SystemClock.uptimeMillis();
		handler.removeMessages(MSG_ANIMATE);
		handler.sendMessageDelayed(handler.obtainMessage(MSG_ANIMATE), FRAME_MS);
		requestLayout();
	}

	/**
	 * One animation step, run by DrawerHandler: moves the handle toward its target and ends the
	 * animation there.
	 */
	void doAnimation() {
		if (!animating) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		float step = VELOCITY_DP * getResources().getDisplayMetrics().density * (now - lastFrameTime) / 1000f;
		lastFrameTime = now;
		float target = animatingOpen ? 0 : closedPosition();
		if (Math.abs(target - position) <= step) {
			animating = false;
			if (animatingOpen) {
				setOpened();
			} else {
				setClosed();
			}
			return;
		}
		position += target > position ? step : -step;
		requestLayout();
		handler.sendMessageDelayed(handler.obtainMessage(MSG_ANIMATE), FRAME_MS);
	}

	private void setOpened() {
		boolean changed = !expanded;
		expanded = true;
		content.setVisibility(View.VISIBLE);
		requestLayout();
		if (changed && openListener != null) {
			openListener.onDrawerOpened();
		}
	}

	private void setClosed() {
		boolean changed = expanded;
		expanded = false;
		content.setVisibility(View.GONE);
		requestLayout();
		if (changed && closeListener != null) {
			closeListener.onDrawerClosed();
		}
	}

	/** Distance of the closed handle from its open place. */
	private float closedPosition() {
		if (vertical) {
			return Math.max(0, getHeight() - handle.getMeasuredHeight() - topOffset + bottomOffset);
		}
		return Math.max(0, getWidth() - handle.getMeasuredWidth() - topOffset + bottomOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		if (vertical) {
			int contentHeight = Math.max(0, height - handle.getMeasuredHeight() - topOffset);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		} else {
			int contentWidth = Math.max(0, width - handle.getMeasuredWidth() - topOffset);
			content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		float offset = animating ? position : (expanded ? 0 : closedPosition());
		int handleWidth = handle.getMeasuredWidth();
		int handleHeight = handle.getMeasuredHeight();
		if (vertical) {
			int handleTop = topOffset + (int) offset;
			int handleLeft = (r - l - handleWidth) / 2;
			handle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);
			int contentTop = handleTop + handleHeight;
			content.layout(0, contentTop, content.getMeasuredWidth(), contentTop + content.getMeasuredHeight());
		} else {
			int handleLeft = topOffset + (int) offset;
			int handleTop = (b - t - handleHeight) / 2;
			handle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);
			int contentLeft = handleLeft + handleWidth;
			content.layout(contentLeft, 0, contentLeft + content.getMeasuredWidth(), content.getMeasuredHeight());
		}
	}
}
