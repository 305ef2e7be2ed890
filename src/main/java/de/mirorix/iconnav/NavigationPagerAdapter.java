/*
 * Splits a flat item list into pages of rowCount × columnCount items for a ViewPager, with each
 * page a GridPageFragment. The constructor works out the metrics: columns from orientation, a
 * square icon size from the screen width, rows from the given height, then the page count. getItem
 * copies one page's slice and passes it with these metrics, the background resource and the
 * listener to GridPageFragment.newInstance. For that reason setBackgroundColor and setItemListener
 * must be called before any page is created.
 */
package de.mirorix.iconnav;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationItemListener;

import java.util.ArrayList;
import java.util.List;

public class NavigationPagerAdapter extends FragmentStatePagerAdapter {
	private int itemsPerPage;
	private int pageCount;
	private NavigationItemListener itemListener;
	private int rowCount;
	private int columnCount;
	private List<NavigationItem> items;
	private int iconSize;
	private int backgroundColor;

	public NavigationPagerAdapter(FragmentManager fm, int height, List<NavigationItem> items, boolean landscape) {
		super(fm);

		this.items = items;
		// Landscape uses 5 columns and portrait uses 3, the two counts that GridPageFragment knows
		// how to centre.
		this.columnCount = landscape ? 5 : 3;

		int itemSpacing = MyApplication.getAppResources().getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);
		int borderSpacing = MyApplication.getAppResources().getDimensionPixelSize(R.dimen.iconnavigation_border_spacing);
		// The icon size divides the width left after two border spacings and columnCount − 1 item
		// spacings. For example, width 1080, border 20, spacing 10 and 3 columns give (1080 − 60)
		// / 3 = 340.
		this.iconSize = (MyApplication.getAppResources().getDisplayMetrics().widthPixels - (2 * borderSpacing + (this.columnCount - 1) * itemSpacing))
				/ this.columnCount;

		// Don't allow rowcount of 0
		int pageHeight = height == 0 ? this.iconSize + itemSpacing : height;
		// Each row needs an icon plus one spacing. For example, height 1100 with icon 340 and
		// spacing 10 gives 1100 / 350 = 3 rows, or 9 items per page.
		this.rowCount = Math.max(pageHeight / (itemSpacing + this.iconSize), 1);
		this.itemsPerPage = this.rowCount * this.columnCount;
		// The count rounds up: 20 items at 9 per page is 2 full pages plus 2 items, so 3 pages. An
		// empty list gives 0 pages.
		this.pageCount = this.items.size() / this.itemsPerPage;
		if (this.items.size() % this.itemsPerPage != 0) {
			this.pageCount++;
		}
	}

	public void setBackgroundColor(final int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setItemListener(final NavigationItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getCount() {
		return this.pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		int pos = position;
		ArrayList<NavigationItem> elements = new ArrayList<NavigationItem>();
		// The slice starts at itemsPerPage × position and stops at the end of the list, so the
		// last page may hold fewer items.
		for (int i = this.itemsPerPage * pos; i < this.items.size() && elements.size() < this.itemsPerPage; i++) {
			elements.add(this.items.get(i));
		}

		return GridPageFragment.newInstance(elements, this.rowCount, this.columnCount, this.iconSize, this.backgroundColor, this.itemListener);
	}
}
