/*
 * Icon button that steps through the children of a navigation item, one child per click.
 * selectedIndex starts at -1. setNavigationMenu resets it, and for a menu with more than one child
 * it shows the arrow image and calls selectNext, which selects child 0. Each selection puts the
 * child's drawable and title into the inherited icon and text views and notifies every registered
 * SelectionListener. A menu with zero or one child gets no arrow and no selection.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.StateTintDrawable;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class NavigationButton extends ADACIconButton {

    private List<SelectionListener> listeners;
    private NavigationItem navigationMenu;
    private int selectedIndex;
    private ImageView arrowImage;

    public NavigationButton(Context context) {
        this(context, null, 0);
    }

    public NavigationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DebugLog.error(getClass(), "s constructor: " + (iconView != null));

        listeners = new ArrayList<>();
        selectedIndex = -1;

        arrowImage = new ImageView(context);
        arrowImage.setVisibility(GONE);
        arrowImage.setImageDrawable(new StateTintDrawable(R.drawable.iconnav_btn_pfeile_links_rechts));
        arrowImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(arrowImage);

        setOnClickListener(new NavigationClickListener(this));
    }

    public void addSelectionListener(SelectionListener listener) {
        // Duplicates are found with equals, so a listener added twice is still notified only once
        // per selection.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    public void selectNext() {
        if (navigationMenu != null && navigationMenu.getChildCount() > 1) {
            // The index wraps around: with three children, index 2 becomes (2 + 1) % 3 = 0, and
            // the initial -1 becomes 0.
            selectedIndex++;
            selectedIndex = selectedIndex % navigationMenu.getChildCount();
            setSelectedItemIndex(selectedIndex);
        }
    }

    public NavigationItem getSelectedItem() {
        return navigationMenu != null && selectedIndex >= 0 && selectedIndex < navigationMenu.getChildCount() ? navigationMenu.getChild(selectedIndex) : null;
    }

    public int getSelectedItemIndex() {
        // Unlike getSelectedItem, this passes -1 straight through when nothing is selected,
        // because -1 also passes the upper-bound check.
        return navigationMenu != null && selectedIndex < navigationMenu.getChildCount() ? selectedIndex : -1;
    }

    public void setNavigationMenu(NavigationItem navigationMenu) {
        this.navigationMenu = navigationMenu;
        selectedIndex = -1;
        arrowImage.setVisibility(GONE);

        if (this.navigationMenu != null && this.navigationMenu.getChildCount() > 1) {
            arrowImage.setVisibility(VISIBLE);
            selectNext();
        }
    }

    public void setSelectedItemIndex(int selectedIndex) {
        // An out-of-range index, or a menu with fewer than two children, is ignored, so the
        // selection, the views and the listeners stay untouched.
        if (navigationMenu != null && navigationMenu.getChildCount() > 1 && selectedIndex >= 0 && selectedIndex < navigationMenu.getChildCount()) {
            this.selectedIndex = selectedIndex;

            NavigationItem item = navigationMenu.getChild(this.selectedIndex);
            iconView.setImageDrawable(item.getDrawable());
            textView.setText(item.getTitle());

            for (SelectionListener listener : listeners) {
                if (listener != null) {
                    listener.onItemSelected(this.selectedIndex, item);
                }
            }
        }
    }
}
