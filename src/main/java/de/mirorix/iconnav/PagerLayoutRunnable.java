/*
 * Builds the pager for a NavigationPagerFragment. It reads the pager and indicator heights,
 * creates a NavigationPagerAdapter from their sum and the fragment's items and orientation, wires
 * in the background, listener and indicator, then restores the saved page. It works directly on
 * the fragment's package-visible fields.
 */
package de.mirorix.iconnav;

import android.view.View;

import de.mirorix.util.DebugLog;

class PagerLayoutRunnable implements Runnable {
	final NavigationPagerFragment fragment;

	PagerLayoutRunnable(NavigationPagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		DebugLog.error(getClass(), "PagerHeight: " + this.fragment.viewPager.getHeight());
		DebugLog.error(getClass(), "IndicatorHeight: " + this.fragment.indicator.getHeight());
		// The indicator's height is added to the pager's, and rows are counted from the combined
		// height. A total of 0 still gives one row per page.
		final int maxHeight = this.fragment.viewPager.getHeight() + this.fragment.indicator.getHeight();
		final NavigationPagerAdapter pagerAdapter = new NavigationPagerAdapter(this.fragment.getChildFragmentManager(), maxHeight, this.fragment.navigationProperties.getItems(),
				this.fragment.navigationProperties.isLandscape());
		pagerAdapter.setBackgroundColor(this.fragment.getBackgroundColor());
		pagerAdapter.setItemListener(this.fragment.itemListener);
		this.fragment.viewPager.setAdapter(pagerAdapter);
		this.fragment.indicator.setViewPager(this.fragment.viewPager);
		this.fragment.indicator.populateDots();

		// The indicator is hidden when there is one page or none.
		if (pagerAdapter.getCount() <= 1) {
			this.fragment.indicator.setVisibility(View.GONE);
		}

		// The saved page is restored only if it still exists, for example after a rotation changed
		// the page count.
		if (this.fragment.currentPage >= 0 && this.fragment.currentPage < pagerAdapter.getCount()) {
			this.fragment.viewPager.setCurrentItem(this.fragment.currentPage);
		}
	}
}
