package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import de.mirorix.images.ImageHelper;
import de.mirorix.images.MarkerIcons;
import de.mirorix.misc.GridStyleables;

/**
 * List row with a text and an optional left image, and, once a choice mode is set, a radio button
 * or checkbox on the right that a click on the row toggles. Like SelectionButton, clicks, the tag
 * and the selector background live on the inner container; a divider runs below the row.
 */
public class ListButton extends LinearLayout {

	private LinearLayout container;
	private TextView textView;
	private View dividerView;
	/**
	 * The radio button or checkbox of the current choice mode; null without a choice mode.
	 * ListButtonClickListener toggles it.
	 */
	CompoundButton compoundButton;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	public ListButton(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Common indices read: 0 label, 5 selector, 6 divider, 7 icon.
	 */
	public ListButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		TypedArray a = getContext().obtainStyledAttributes(attrs, GridStyleables.Common);
		String label = a.getString(0);
		Drawable selector = a.getDrawable(5);
		Drawable divider = a.getDrawable(6);
		Drawable icon = a.getDrawable(7);
		a.recycle();
		if (label != null) {
			setText(label);
		}
		setSelector(selector);
		setDividerColor(divider);
		if (icon != null) {
			setLeftImage(icon);
		}
	}

	private void initViews(Context context) {
		setOrientation(VERTICAL);
		int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
		int minHeight = Math.round(48 * context.getResources().getDisplayMetrics().density);

		container = new LinearLayout(context);
		container.setOrientation(HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setMinimumHeight(minHeight);
		container.setPadding(pad, 0, pad, 0);
		addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(16);
		textView.setCompoundDrawablePadding(pad);
		container.addView(textView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		dividerView = new View(context);
		addView(dividerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * Puts the mode's radio button or checkbox at the end of the row, replacing an earlier one but
	 * keeping its checked state and listener; a click on the row then toggles it.
	 */
	public void setChoiceMode(ChoiceMode choiceMode) {
		boolean checked = false;
		if (compoundButton != null) {
			checked = compoundButton.isChecked();
			compoundButton.setOnCheckedChangeListener(null);
			container.removeView(compoundButton);
		}
		View inflated = LayoutInflater.from(getContext()).inflate(choiceMode.getLayout(), container, false);
		CompoundButton button = findCompoundButton(inflated);
		if (button == null) {
			button = choiceMode == ChoiceMode.Single ? new RadioButton(getContext()) : new CheckBox(getContext());
		} else if (button.getParent() instanceof ViewGroup) {
			((ViewGroup) button.getParent()).removeView(button);
		}
		// the row handles the clicks
		button.setClickable(false);
		button.setFocusable(false);
		button.setChecked(checked);
		button.setOnCheckedChangeListener(checkedChangeListener);
		container.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		compoundButton = button;
		container.setOnClickListener(new ListButtonClickListener(this));
	}

	private static CompoundButton findCompoundButton(View view) {
		if (view instanceof CompoundButton) {
			return (CompoundButton) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				CompoundButton found = findCompoundButton(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public CompoundButton getCompoundButton() {
		return compoundButton;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
		if (compoundButton != null) {
			compoundButton.setOnCheckedChangeListener(listener);
		}
	}

	/**
	 * Without a choice mode there is nothing to check, and the row stays unchecked.
	 */
	public void setChecked(boolean checked) {
		if (compoundButton != null) {
			compoundButton.setChecked(checked);
		}
	}

	public boolean isChecked() {
		return compoundButton != null && compoundButton.isChecked();
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	public CharSequence getText() {
		return textView.getText();
	}

	public void setCompoundDrawablePadding(int pad) {
		textView.setCompoundDrawablePadding(pad);
	}

	public void setLeftImage(Drawable drawable) {
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	/**
	 * Looks the icon name up among the marker icons; an unknown name leaves the image as it is.
	 */
	public void setLeftImage(String iconName) {
		if (iconName == null) {
			return;
		}
		Bitmap bitmap = MarkerIcons.getBitmap(iconName);
		if (bitmap != null) {
			setLeftImage(new BitmapDrawable(getResources(), bitmap));
		}
	}

	public void setDividerColor(Drawable dividerDrawable) {
		if (dividerDrawable != null)
			ImageHelper.setViewBackground(dividerView, dividerDrawable);
	}

	public void setSelector(Drawable selector) {
		if (selector != null) {
			setClickable(true);
			ImageHelper.setViewBackground(container, selector);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		container.setOnClickListener(l);
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		if (container != null) {
			container.setClickable(clickable);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		container.setEnabled(enabled);
		textView.setEnabled(enabled);
		if (compoundButton != null) {
			compoundButton.setEnabled(enabled);
		}
	}

	/**
	 * The tag lives on container, the view clicks come from, so a listener's v.getTag() sees the
	 * value set here.
	 */
	@Override
	public Object getTag() {
		return container.getTag();
	}

	@Override
	public void setTag(Object tag) {
		container.setTag(tag);
	}
}
