package de.mirorix.iconnav;

import android.content.Context;
import android.content.res.Resources;

import de.mirorix.alpregio.Emsland.R;

/**
 * Sizes of the icon navigation in pixels. A cell is square: the screen width less the border on
 * both sides and the spacing between the columns, shared by navigation_grid_column_count columns
 * (the same formula CenteredNavigationGridFragment and NavigationPagerAdapter use inline). For example
 * 1080 px, 3 columns, 10 px spacing and a 20 px border give (1080 - (20 + 40)) / 3 = 340 px.
 */
public final class IconNavMetrics {

	private IconNavMetrics() {
	}

	private static int getColumnCount(Resources res) {
		return Math.max(res.getInteger(R.integer.navigation_grid_column_count), 1);
	}

	/**
	 * Edge length of one square grid cell.
	 */
	public static int getItemSize(Context context) {
		final Resources res = context.getResources();
		final int columnCount = getColumnCount(res);
		final int itemSpacing = res.getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);
		final int borderSpacing = res.getDimensionPixelSize(R.dimen.iconnavigation_border_spacing);
		return (res.getDisplayMetrics().widthPixels - (itemSpacing * (columnCount - 1) + borderSpacing * 2)) / columnCount;
	}

	/**
	 * Width of one grid column, which is one cell wide.
	 */
	public static int getColumnWidth(Context context) {
		return getItemSize(context);
	}

	/**
	 * Edge length of a square tile (SquareFrameLayout), one grid cell.
	 */
	public static int getTileSize(Context context) {
		return getItemSize(context);
	}

	/**
	 * Edge length of a square icon button, one grid cell.
	 */
	public static int getIconSize(Context context) {
		return getItemSize(context);
	}

	/**
	 * Height of a bar holding one row of tiles with the border above and below.
	 */
	public static int getBarHeight(Context context) {
		final int borderSpacing = context.getResources().getDimensionPixelSize(R.dimen.iconnavigation_border_spacing);
		return getTileSize(context) + 2 * borderSpacing;
	}
}
