/*
 * A row-style compound button showing a main label, an optional value text, an optional sub-text
 * and a divider, inflated from a layout. Click listeners, tags and the selector background go to
 * an inner container rather than to this layout. The empty-selection hint is the fallback text for
 * setSubText and is kept across recreation by wrapping the superclass state in a Bundle.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.images.ImageHelper;
import de.mirorix.misc.GridStyleables;

public class SelectionButton extends LinearLayout {

	private LinearLayout container;
	private TextView itemText, valueText, subItemText;
	private View dividerView;
	private String emptySelectionHint;

	public SelectionButton(Context context) {
		super(context);
		initViews(context);
	}

	public SelectionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	private void initViews(Context context) {
		InflatedView i = InflatedView.inflate(R.layout.selection_button_view, context, this);
		container = i.findView(R.id.selection_button_layout);
		itemText = i.findView(R.id.selection_button_item);
		valueText = i.findView(R.id.selection_button_item_value);
		subItemText = i.findView(R.id.selection_button_sub_item);
		// The sub-text is drawn in the field's hint colour.
		subItemText.setTextColor(subItemText.getHintTextColors());
		dividerView = i.findView(R.id.selection_button_divider);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		initViews(context);
		// The platform clickable attribute is read on its own and defaults to true when absent.
		int[] attr = { android.R.attr.clickable };
		TypedArray a = getContext().obtainStyledAttributes(attrs, attr);
		boolean clickable = a.getBoolean(0, true);
		a.recycle();
		// Indices of the Common styleable used here: 0 is the label, 2 the sub-text, 4 the empty
		// hint, 5 the selector and 6 the divider.
		a = getContext().obtainStyledAttributes(attrs, GridStyleables.Common);
		String label = a.getString(0);
		String option = a.getString(2);
		// The hint is read before setSubText runs, so an empty option attribute already falls back
		// to it.
		emptySelectionHint = a.getString(4);
		Drawable selector = a.getDrawable(5);
		Drawable divider = a.getDrawable(6);
		a.recycle();
		if (label != null) {
			setText(label);
		}
		if (option != null) {
			setSubText(option);
		}
		if (clickable) {
			setClickable(true);
			setBackgroundResource(R.color.list_white_background_selector);
		}
		// Both setters ignore null, so missing attributes leave the inflated defaults in place.
		setSelector(selector);
		setDividerColor(divider);
	}

	@Override
	public Object getTag() {
		// getTag and setTag both use the container, so they always agree.
		return container.getTag();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Unwraps the Bundle written by onSaveInstanceState, restoring the hint and handing the
		// inner state to the superclass.
		if (state instanceof Bundle) {
			Bundle b = (Bundle) state;
			CharSequence hint = b.getCharSequence("emptyHint");
			emptySelectionHint = hint != null ? hint.toString() : null;
			state = b.getParcelable("instanceState");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle b = new Bundle();
		b.putParcelable("instanceState", super.onSaveInstanceState());
		b.putCharSequence("emptyHint", emptySelectionHint);
		return b;
	}

	public void setDividerColor(Drawable dividerDrawable) {
		if (dividerDrawable != null)
			ImageHelper.setViewBackground(dividerView, dividerDrawable);
	}

	public void setEmptySelectionHint(String emptySelectionHint) {
		this.emptySelectionHint = emptySelectionHint;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Clicks are handled by the inner container, not by this layout.
		container.setOnClickListener(l);
	}

	public void setSelector(Drawable selector) {
		if (selector != null) {
			setClickable(true);
			ImageHelper.setViewBackground(container, selector);
		}
	}

	public void setSubText(String text) {
		// An empty text falls back to the hint. If both are empty, nothing changes and the
		// sub-text keeps its previous state.
		if (text == null || text.equals("")) {
			text = emptySelectionHint;
		}
		if (text != null && !text.equals("")) {
			subItemText.setText(text);
			subItemText.setVisibility(View.VISIBLE);
			// Removing the bottom padding and anchoring the label to the bottom places it directly
			// above the sub-text.
			itemText.setPadding(
					itemText.getPaddingLeft(),
					itemText.getPaddingTop(),
					itemText.getPaddingRight(),
					0);
			itemText.setMinimumHeight(0);
			itemText.setGravity(Gravity.BOTTOM);
		}
	}

	@Override
	public void setTag(Object tag) {
		container.setTag(tag);
	}

	public void setText(String text) {
		itemText.setText(text);
	}

	public void setValueText(String text) {
		// An empty or null value is hidden as GONE so it takes no space.
		if (text != null && !text.isEmpty()) {
			valueText.setText(text);
			valueText.setVisibility(View.VISIBLE);
		} else {
			valueText.setText("");
			valueText.setVisibility(View.GONE);
		}
	}
}
