/*
 * Inflates a layout with a title, a selection text and a container, then builds one of three
 * button kinds into that container, squared to the icon size from IconNavMetrics. Attribute values
 * fill the two texts, and each text whose attribute is missing is hidden. Only the navigation
 * button kind registers this view for selections, which arrive in onItemSelected, and for clicks;
 * the other kinds are set non-clickable. The public button methods forward to the button, and do
 * nothing or return a fallback when it is not of the needed type.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.iconnav.IconNavMetrics;
import de.mirorix.images.StateTintDrawable;
import de.mirorix.misc.GridStyleables;
import de.mirorix.navigation.NavigationItem;

/**
 * Shows a title, a selection text and a square button (text, icon or navigation menu).
 */
public class ADACSelectionView extends FrameLayout implements SelectionListener {
	private TextView titleView;
	private TextView selectionView;
	ADACTextButton button;

	public ADACSelectionView(Context context) {
		this(context, null, 0);
	}

	public ADACSelectionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ADACSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InflatedView inflatedView = InflatedView.inflate(R.layout.adac_selection_view, context, this);

		titleView = (TextView) inflatedView.findView(R.id.adac_selection_view_textview_title);
		selectionView = (TextView) inflatedView.findView(R.id.adac_selection_view_textview_selection);
		final FrameLayout btnContainer = (FrameLayout) inflatedView.findView(R.id.adac_selection_view_btn);

		// Square the button container manually to the icon size.
		final int stdGridButtonWidth = IconNavMetrics.getIconSize(context);
		final ViewGroup.LayoutParams btnContainerParams = btnContainer.getLayoutParams();
		btnContainerParams.width = stdGridButtonWidth;
		btnContainerParams.height = stdGridButtonWidth;

		final TypedArray common = context.getTheme().obtainStyledAttributes(attrs, GridStyleables.Common, 0, 0);
		final TypedArray adacSelectionView = context.getTheme().obtainStyledAttributes(attrs, GridStyleables.AdacView, 0, 0);
		try {
			String s = common.getString(0);
			if (s != null) {
				titleView.setText(s);
			} else {
				titleView.setVisibility(View.GONE);
			}

			s = adacSelectionView.getString(0);
			if (s != null) {
				selectionView.setText(s);
			} else {
				selectionView.setVisibility(View.GONE);
			}

			final Drawable imageSource = common.getDrawable(7);

			// Create the button based on the attribute flags.
			final int btnType = adacSelectionView.getInteger(1, 0);
			// Value 1 gives a non-clickable icon button with the Common drawable. Value 2 gives a
			// navigation button that reports selections to this view. Any other value, including
			// the default 0, gives a non-clickable text button.
			switch (btnType) {
			case 1: {
				button = new ADACIconButton(context);
				button.setClickable(false);
				if (imageSource != null) {
					((ADACIconButton) button).setColoredImage(new StateTintDrawable(imageSource));
				}
			}
			break;
			case 2: {
				button = new NavigationButton(context);
				if (imageSource != null) {
					((NavigationButton) button).setColoredImage(new StateTintDrawable(imageSource));
				}
				((NavigationButton) button).addSelectionListener(this);
				// The click listener goes on this whole view rather than on the button, and
				// SelectionClickListener receives this view.
				setOnClickListener(new SelectionClickListener(this));
			}
			break;
			default: {
				button = new ADACTextButton(context);
				button.setClickable(false);
			}
			}
		} finally {
			common.recycle();
			adacSelectionView.recycle();
			// This runs in the finally block after both attribute arrays are recycled, and the
			// button gets the same square size as its container.
			final FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(stdGridButtonWidth, stdGridButtonWidth);
			btnContainer.addView(button, p);
		}
	}

	@Override
	public void onItemSelected(int index, NavigationItem item) {
		setSelectionText(item.getTitle());

		// If it's a ADACIconButton, we've got to apply the image of the item to the ADACIconButton.
		if (button instanceof ADACIconButton && item.hasIconName()) {
			final StateTintDrawable image = item.getDrawable();
			if (image != null) {
				((ADACIconButton) button).setColoredImage(image);
			}
		}
	}

	public void setSelectionListener(SelectionListener listener) {
		if (button instanceof NavigationButton) {
			((NavigationButton) button).addSelectionListener(listener);
		}
	}

	/**
	 * Returns null unless the button is an ADACIconButton; likewise getSelectedItemIndex returns
	 * -1 unless it is a NavigationButton.
	 */
	public ImageView getIconImageView() {
		if (button instanceof ADACIconButton) {
			return ((ADACIconButton) button).getIconImageView();
		}

		return null;
	}

	public int getSelectedItemIndex() {
		if (button instanceof NavigationButton) {
			return ((NavigationButton) button).getSelectedItemIndex();
		}
		return -1;
	}

	public void setButtonText(String text) {
		button.setText(text);
	}

	public void setNavigationMenu(NavigationItem item) {
		if (button instanceof NavigationButton) {
			((NavigationButton) button).setNavigationMenu(item);
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		// Forwards the pressed state to both texts and the button so the whole row shows it
		// together.
		super.setPressed(pressed);
		selectionView.setPressed(pressed);
		titleView.setPressed(pressed);
		button.setPressed(pressed);
	}

	public void setSelectedItemIndex(int index) {
		if (button instanceof NavigationButton) {
			((NavigationButton) button).setSelectedItemIndex(index);
		}
	}

	/**
	 * A null text hides the selection line. A non-null text sets it and makes it visible again,
	 * even after the constructor hid it for a missing attribute.
	 */
	public void setSelectionText(String text) {
		if (text != null) {
			selectionView.setText(text);
			selectionView.setVisibility(View.VISIBLE);
		} else {
			selectionView.setVisibility(View.GONE);
		}
	}

	public void setTitleText(String text) {
		if (text != null) {
			titleView.setText(text);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}
}
