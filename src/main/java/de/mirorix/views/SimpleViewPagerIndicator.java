/*
 * A row of dot images with one dot per ViewPager page, lit for the current page. setViewPager
 * registers this view as the pager's page change listener. populateDots must then be called once
 * the pager has an adapter, to build the dots. Selecting a page relights the dots, and tapping a
 * dot moves the pager to that page.
 */
package de.mirorix.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Emsland.R;

public class SimpleViewPagerIndicator extends LinearLayout implements
		OnPageChangeListener, View.OnClickListener {

	private Context context;
	private ViewPager viewPager;

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SimpleViewPagerIndicator(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Every child is cast to ImageView, and child indices match page positions because
	 * populateDots adds the dots in order.
	 */
	private void setCurrentItem(int position) {
		if (viewPager != null && viewPager.getAdapter() != null) {
			for (int i = 0; i < getChildCount(); i++) {
				ImageView imageView = (ImageView) getChildAt(i);
				if (imageView != null) {
					if (i == position)
						imageView.setImageResource(R.drawable.bulb_lit);
					else
						imageView.setImageResource(R.drawable.bulb_unlit);
				}
			}
		}
	}

	public void populateDots() {
		if (viewPager != null && viewPager.getAdapter() != null) {
			// Existing dots are removed first, so the row always matches the adapter's current
			// page count.
			removeAllViews();
			for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
				ImageView bulb = new ImageView(context);
				if (i == viewPager.getCurrentItem())
					bulb.setImageResource(R.drawable.bulb_lit);
				else
					bulb.setImageResource(R.drawable.bulb_unlit);

				// The tag stores the page index, which onClick reads back.
				bulb.setTag(i);
				bulb.setOnClickListener(this);
				addView(bulb);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		viewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// This only relights the existing dots; a change in page count needs populateDots.
		setCurrentItem(pos);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Registering here replaces any page change listener previously set on the pager.
		this.viewPager.setOnPageChangeListener(this);
	}
}
