/*
 * Hosts a paged icon grid, with a dot indicator, for the children of the item in the
 * "navigation_properties" argument. onCreateView only inflates and finds the views. onResume posts
 * a PagerLayoutRunnable to the pager, so the adapter is built later from the pager and indicator
 * heights. The current page is recorded in onPause, saved in onSaveInstanceState and restored by
 * that runnable. The host context is cast to NavigationItemListener and held from onAttach to
 * onDetach.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.ThemeResourceSource;
import de.mirorix.framework.InflatedView;
import de.mirorix.navigation.NavigationItemListener;
import de.mirorix.views.SimpleViewPagerIndicator;

public class NavigationPagerFragment extends Fragment {
	NavigationProperties navigationProperties;
	ViewPager viewPager;
	SimpleViewPagerIndicator indicator;
	/**
	 * -1 means there is no page to restore.
	 */
	int currentPage = -1;
	NavigationItemListener itemListener;
	private ThemeResourceSource settings;

	/**
	 * Returns a selector resource id, not a colour value, depending on grid or list mode. It uses
	 * settings, which onCreateView assigns.
	 */
	final int getBackgroundColor() {
		return this.navigationProperties.usesGridLayout() ? this.settings.getGridBackgroundSelectorResId() : this.settings.getListBackgroundSelectorResId();
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);

		this.itemListener = (NavigationItemListener) context;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		if (getArguments() != null) {
			this.navigationProperties = getArguments().getParcelable("navigation_properties");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final InflatedView content = InflatedView.inflateWithInflater(R.layout.navigation_grid_fragment, inflater, container);

		this.settings = AppConfig2.getThemeProvider();
		// Grid modes stay transparent, while other modes get the theme's table background.
		content.getView().setBackgroundResource(this.navigationProperties.usesGridLayout() ? R.color.transparent : this.settings.getTableBackgroundResId());
		this.viewPager = (ViewPager) content.findView(R.id.navigation_grid_fragment_viewpager);
		this.indicator = (SimpleViewPagerIndicator) content.findView(R.id.navigation_grid_fragment_viewpager_indicator);

		if (savedInstanceState != null) {
			// This value is only stored here. PagerLayoutRunnable applies it if it falls within
			// the new page count.
			this.currentPage = savedInstanceState.getInt("current_page", -1);
		}

		return content.getView();
	}

	@Override
	public void onDetach() {
		this.itemListener = null;

		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (this.viewPager != null) {
			// This lets the adapter rebuilt in the next onResume return to the same page.
			this.currentPage = this.viewPager.getCurrentItem();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.navigationProperties.hasItem() && this.viewPager != null) {
			// Posting runs the build later on the UI thread instead of here, so the pager's height
			// is read after this call. Nothing is built without a parent item.
			this.viewPager.post(new PagerLayoutRunnable(this));
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saves the page from the last onPause, or the restored value if the fragment has not
		// paused since.
		outState.putInt("current_page", this.currentPage);
		super.onSaveInstanceState(outState);
	}
}
