/*
 * Lays out one clickable image per WeatherSymbol in rows of a fixed column count. The rows are
 * stacked vertically and separated by one-pixel light gray spacers. The column count comes from
 * the first Grid styleable attribute, defaulting to 4, or is 4 when no attributes are given. Each
 * image is tagged with its symbol. setOnItemClickListener gives every image its own
 * WeatherClickListener, built from this view and the callback.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.misc.GridStyleables;

import java.util.Vector;

public class WeatherView extends LinearLayout {

	Context context;
	private Vector<ImageView> itemViews;

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs);
	}

	public WeatherView(Context context) {
		super(context);
		buildGrid(context, 4);
	}

	private View createSpacer(LayoutParams spacerParams) {
		View spaceView = new View(context);
		spaceView.setLayoutParams(spacerParams);
		spaceView.setBackgroundResource(R.color.light_gray);

		return spaceView;
	}

	private void buildGrid(Context context, int columns) {
		LayoutParams itemParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		LayoutParams rowSpacerParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		LayoutParams colSpacerParams = new android.widget.LinearLayout.LayoutParams(
				1, LayoutParams.MATCH_PARENT);

		// The same itemParams instance (match parent, wrap content, weight 1) is used for this
		// view, every image and every row.
		setLayoutParams(itemParams);
		this.setOrientation(LinearLayout.VERTICAL);

		this.context = context;

		Vector<WeatherSymbol> symbols = WeatherSymbol.createAll();
		itemViews = new Vector<ImageView>(symbols.size());

		/* Create the views */
		for (int i = 0; i < symbols.size(); i++) {
			WeatherSymbol symbol = symbols.get(i);

			ImageView imgView = new ImageView(this.context);
			imgView.setLayoutParams(itemParams);
			imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgView.setClickable(true);
			imgView.setBackgroundResource(R.color.list_white_background_selector);
			imgView.setImageResource(symbol.getIconRes());
			// The vertical padding of 30 pixels sets the tile height around each icon.
			imgView.setPadding(0, 30, 0, 30);
			imgView.setTag(symbol);

			itemViews.add(imgView);
		}

		// Integer division builds only full rows. With 10 symbols and 4 columns rowCount is 2, so
		// images 8 and 9 get no row but still receive click listeners later.
		int rowCount = itemViews.size() / columns;

		for (int rowId = 0; rowId < rowCount; rowId++) {
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setLayoutParams(itemParams);
			rowLayout.setOrientation(HORIZONTAL);
			rowLayout.setGravity(Gravity.CENTER);
			rowLayout.setWeightSum(columns);

			for (int colId = 0; colId < columns; colId++) {
				int viewIndex = rowId * columns + colId;
				rowLayout.addView(itemViews.get(viewIndex));
				// A one-pixel vertical spacer follows every image, including the last one in each
				// row.
				rowLayout.addView(createSpacer(colSpacerParams));
			}

			this.addView(rowLayout);
			// A one-pixel horizontal spacer follows every row, including the last one.
			this.addView(createSpacer(rowSpacerParams));
		}
	}

	private void initFromAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				GridStyleables.Grid);
		// A missing column attribute falls back to 4.
		int columns = typedArray.getInt(0, 4);
		typedArray.recycle();

		buildGrid(context, columns);
	}

	public void setOnItemClickListener(WeatherCallback callback) {
		// A null callback is ignored, so any listeners already attached stay in place.
		if (callback != null) {

			for (int i = 0; i < itemViews.size(); i++) {
				final ImageView imgView = itemViews.get(i);

				imgView.setOnClickListener(new WeatherClickListener(this, callback));
			}

		}
	}
}
