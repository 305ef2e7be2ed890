/*
 * Row view that inflates a fixed layout into itself and shows a key label and a value text. An
 * image and an extra info line start as the layout defines them and are shown only when set. The
 * four child views are looked up once at construction, and the setters below write to them.
 */
package de.mirorix.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.images.ImageHelper;

public class KeyValueRowView extends LinearLayout {
	private TextView keyView;
	private TextView valueView;
	private ImageView imageView;
	private TextView infoView;

	public KeyValueRowView(final Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(final Context context) {
		InflatedView iv = InflatedView.inflate(R.layout.key_value_row_view,
				context, this);
		keyView = (TextView) iv.findView(R.id.key_value_row_key);
		valueView = (TextView) iv.findView(R.id.key_value_row_value);
		imageView = (ImageView) iv.findView(R.id.key_value_row_image);
		infoView = (TextView) iv.findView(R.id.key_value_row_info);
	}

	/**
	 * A zero resource id is ignored, so the image keeps whatever visibility and content it already
	 * had.
	 */
	public void setImage(final int resId) {
		if (resId != 0) {
			imageView.setVisibility(VISIBLE);
			ImageHelper.setImageResource(imageView, resId);
		}
	}

	public void setKeyText(final int resId) {
		keyView.setText(resId);
	}

	/**
	 * This call makes the info line visible, and no method here hides it again.
	 */
	public void setMoreInfoText(final String text) {
		infoView.setVisibility(VISIBLE);
		infoView.setText(text);
	}

	public void setValueText(final String text) {
		valueView.setText(text);
	}
}
