/*
 * Builds one page of an icon grid. It reads its items, row and column counts, icon size and
 * background resource from arguments that newInstance packs, then adds one horizontal row per
 * rowCount in onCreateView. Each row inflates columnCount cells, hides some of them so a short row
 * stays centred, and fills the visible cells in order with each item's icon and label. A filled
 * cell carries its item as tag and this fragment as click listener, so onClick passes that item
 * on. The item listener lives only in a field, so a fragment the system recreates has none until
 * setItemListener is called again.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import de.mirorix.alpregio.Emsland.R;
import android.support.v4.content.ContextCompat;
import de.mirorix.application.AppConfig2;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationItemListener;
import de.mirorix.views.FontFitTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GridPageFragment extends Fragment implements OnClickListener {
	private NavigationItemListener itemListener;
	private List<NavigationItem> items;
	private int rowCount;
	private int columnCount;
	private int iconSize;
	private int backgroundColor;

	/**
	 * Called with at most columnCount elements. The last rows of a page may get fewer elements, or
	 * none at all.
	 */
	private View buildRow(Context context, List<NavigationItem> elements) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Each cell gets half an item spacing on each side, so neighbouring cells end up one full
		// spacing apart. The outer edges of the first and last cells use the border spacing
		// instead.
		int iconSpacing = context.getResources().getDimensionPixelSize(R.dimen.iconnavigation_item_spacing) / 2;
		int horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.iconnavigation_border_spacing);
		LayoutParams commonParams = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
		commonParams.setMargins(horizontalSpacing, iconSpacing, iconSpacing, iconSpacing);
		LayoutParams nextParams = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
		nextParams.setMargins(iconSpacing, iconSpacing, iconSpacing, iconSpacing);
		LayoutParams lastParams = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
		lastParams.setMargins(iconSpacing, iconSpacing, horizontalSpacing, iconSpacing);

		LinearLayout parent = new LinearLayout(context);
		parent.setOrientation(LinearLayout.HORIZONTAL);

		// A cell is inflated for every column even when elements is short. INVISIBLE cells still
		// take up their space, which keeps the row width fixed.
		for (int i = 0; i < this.columnCount; i++) {
			LinearLayout v_tmp = (LinearLayout) inflater.inflate(R.layout.navigation_grid_item, null);
			v_tmp.setBackgroundColor(ContextCompat.getColor(v_tmp.getContext(), AppConfig2.getThemeProvider().getTableColorResId()));

			LayoutParams params;
			if (i == 0) {
				params = commonParams;
			} else if (i == this.columnCount - 1) {
				params = lastParams;
			} else {
				params = nextParams;
			}
			parent.addView(v_tmp, params);
		}

		// columns left empty so the remaining elements stay centered
		Set<Integer> disabled = new HashSet<Integer>();
		// With 3 columns and 2 items, column 1 is hidden and the items land in columns 0 and 2.
		// With 1 item, columns 0 and 2 are hidden and the item sits in column 1.
		if (this.columnCount == 3) {
			if (elements.size() == 2) {
				disabled.add(1);
			} else if (elements.size() == 1) {
				disabled.add(0);
				disabled.add(2);
			} else if (elements.size() == 0) {
				disabled.add(0);
				disabled.add(1);
				disabled.add(2);
			}
		} else if (this.columnCount == 5) {
			if (elements.size() == 4) {
				disabled.add(2);
			} else if (elements.size() == 3) {
				disabled.add(1);
				disabled.add(3);
			} else if (elements.size() == 2) {
				disabled.add(0);
				disabled.add(2);
				disabled.add(4);
			} else if (elements.size() == 1) {
				disabled.add(0);
				disabled.add(1);
				disabled.add(3);
				disabled.add(4);
			} else if (elements.size() == 0) {
				disabled.add(0);
				disabled.add(1);
				disabled.add(2);
				disabled.add(3);
				disabled.add(4);
			}
		}

		// These params are shared by the labels of untitled cells. A height of 0 with weight 9
		// makes the label take 9 parts of the cell's weight sum: 9/11 here, or 9/19 after
		// MultilineLayoutListener runs.
		LayoutParams paddingLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 9);
		int elementIndex = 0;
		// A hidden column uses up no element, so the elements fill the visible cells from left to
		// right.
		for (int i = 0; i < this.columnCount; i++) {
			LinearLayout currentView = (LinearLayout) parent.getChildAt(i);
			if (disabled.contains(i)) {
				currentView.setVisibility(View.INVISIBLE);
				continue;
			}

			// Visible cells after the last element keep only the table colour, with no tag and no
			// click listener.
			if (elementIndex >= elements.size()) {
				elementIndex++;
				continue;
			}

			final NavigationItem item = elements.get(elementIndex);
			elementIndex++;

			// backgroundColor holds a resource id, and it replaces the table colour set when the
			// cell was inflated.
			currentView.setBackgroundResource(this.backgroundColor);
			currentView.setTag(item);
			currentView.setOnClickListener(this);

			ImageView image = (ImageView) currentView.findViewById(R.id.gridItemImageView);
			image.setImageDrawable(item.getDrawable());
			FontFitTextView textView = (FontFitTextView) currentView.findViewById(R.id.gridItemTextView);
			// If the label wraps, the listener switches this cell to a weight sum of 19 and
			// applies the shared weight-9 params.
			textView.setMultilineListener(new MultilineLayoutListener(this, currentView, textView, paddingLayoutParams));
			textView.setTextColor(AppConfig2.getThemeProvider().getListTextColorStateList());
			textView.setText(item.getLabel());
			// A null or blank title gives the cell a weight sum of 11, so the label gets 9/11 of
			// the cell's height.
			if (item.getTitle() == null || item.getTitle().trim().equals("")) {
				currentView.setWeightSum(11);
				textView.setLayoutParams(paddingLayoutParams);
			}
		}
		return parent;
	}

	/**
	 * Everything except the listener goes into the arguments. The listener is only set on this
	 * instance.
	 */
	public static GridPageFragment newInstance(ArrayList<NavigationItem> elements, int rowCount, int columnCount, int iconSize, int backgroundColor,
			NavigationItemListener itemListener) {
		GridPageFragment fgr = new GridPageFragment();
		Bundle b = new Bundle();
		b.putParcelableArrayList("bundle_elements", elements);
		b.putInt("bundle_rowcount", rowCount);
		b.putInt("bundle_columncount", columnCount);
		b.putInt("bundle_iconsize", iconSize);
		b.putInt("bundle_background_color", backgroundColor);
		fgr.setArguments(b);
		fgr.setItemListener(itemListener);
		return fgr;
	}

	public void setItemListener(NavigationItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public void onClick(View v) {
		// Only filled cells have a tag, and a tapped item is passed on only while a listener is
		// set.
		if (null != v.getTag()) {
			NavigationItem item = (NavigationItem) v.getTag();
			if (null != this.itemListener) {
				this.itemListener.onItemReady(item);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments rowCount stays 0, so onCreateView adds no rows and never touches the
		// null items list.
		if (null != getArguments()) {
			this.rowCount = getArguments().getInt("bundle_rowcount");
			this.columnCount = getArguments().getInt("bundle_columncount");
			this.iconSize = getArguments().getInt("bundle_iconsize");
			this.items = getArguments().getParcelableArrayList("bundle_elements");
			this.backgroundColor = getArguments().getInt("bundle_background_color");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.grid_page_fragment, container, false);

		for (int i = 0; i < this.rowCount; i++) {
			// Example with 7 items and 3 columns. Row 2 has start 6, and end 9 is trimmed to 7,
			// giving one element. Row 3 has start 9 and end 7, giving an empty row.
			int start = i * this.columnCount;
			// limit end
			int end = start + this.columnCount;
			// This empty loop lowers end until it is no larger than the number of items.
			for (; end > this.items.size(); end--) {
			}

			List<NavigationItem> elements = new ArrayList<NavigationItem>();
			for (int j = start; j < end; j++) {
				elements.add(this.items.get(j));
			}
			// Rows are added even when empty, so every page has rowCount rows. For 3 or 5 columns
			// an empty row is made of invisible cells that still take up space.
			contentLayout.addView(buildRow(getActivity(), elements), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		return contentLayout;
	}

}
