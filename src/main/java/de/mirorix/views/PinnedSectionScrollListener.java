package de.mirorix.views;

import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps the pinned header in step with scrolling. The user's scroll listener is always called
 * first.
 */
class PinnedSectionScrollListener implements AbsListView.OnScrollListener {
	final PinnedSectionListView listView;

	PinnedSectionScrollListener(PinnedSectionListView listView) {
		this.listView = listView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (listView.userScrollListener != null) {
			listView.userScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}

		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) view
				.getAdapter();
		// Nothing can be pinned without an adapter or with no visible rows.
		if (adapter == null || visibleItemCount == 0) {
			return;
		}

		final int section = firstVisibleItem;

		// find the next pinned section among the visible items
		int sectionPosition = listView
				.findNextPinnedPosition(section, visibleItemCount);
		// -1 means no pinnable item is among the visible rows, so the section above them stays
		// pinned.
		if (sectionPosition == -1) {
			// no section is visible, so pin the previous one
			int prevSectionPosition = listView
					.findPreviousPinnedPosition(section);
			if (prevSectionPosition == -1) {
				return;
			}

			if (listView.pinnedHeader != null) {
				// the required header is already pinned
				if (listView.pinnedHeader.position == prevSectionPosition) {
					listView.pinnedOffset = 0;
					return;
				}

				listView.recyclePinnedHeader();
			}

			listView.inflatePinnedHeader(prevSectionPosition);

			return;
		}
		
		// get offset of the visible section view
		View currentHeader = view.getChildAt(sectionPosition - firstVisibleItem);
		int top = currentHeader.getTop();
		
		int paddingTop = listView.getListPaddingTop();

		if (listView.pinnedHeader == null) {
			// pin the section once it has scrolled past the top
			if (top < paddingTop) {
				listView.inflatePinnedHeader(sectionPosition);
			}
			return;
		}

		// the visible section is the pinned one
		if (sectionPosition == listView.pinnedHeader.position) {
			// it has moved back below the top, so pin the previous section
			if (top > paddingTop) {
				listView.recyclePinnedHeader();
				int above = sectionPosition - 1;
				int prevSectionPosition = listView
						.findPreviousPinnedPosition(above);
				if (prevSectionPosition > -1) {
					listView.inflatePinnedHeader(prevSectionPosition);
					// The offset is never positive; it lifts the previous header so its bottom
					// meets this section. For example, top 60, padding 0 and height 80 give -20.
					int expectedHeaderHeight = top - paddingTop - listView.pinnedHeader.view.getHeight();
					if (expectedHeaderHeight > 0)
						expectedHeaderHeight = 0;
					listView.pinnedOffset = expectedHeaderHeight;
				}
			}
			return;
		}

		// another section approaches the pinned header and pushes it up
		int expectedBottom = paddingTop + listView.pinnedHeader.view.getHeight();
		if (top < expectedBottom) {
			if (top < paddingTop) {
				// the next section has reached the top, pin it instead
				listView.recyclePinnedHeader();
				listView.inflatePinnedHeader(sectionPosition);
				return;
			}

			// otherwise keep updating the scroll
			listView.pinnedOffset = top - expectedBottom;
		} else {
			listView.pinnedOffset = 0;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listView.userScrollListener != null) {
			listView.userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
