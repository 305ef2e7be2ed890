package de.mirorix.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.ActivityResults;
import de.mirorix.util.LayoutUtils;

/**
 * Populates a {@link LinearLayout} with buttons and separators built from a
 * {@link MenuTree}.
 */
public class MenuBuilder {

    /**
     * Package-private so the click and runnable helpers in this package can reach them.
     */
    Activity activity;
    MenuTreeCallback listener;

    private ButtonGroup buttonGroup;
    private MenuTree menuTree;

    private Context context;
    private int compoundDrawablePadding;
    private boolean launchActivity;
    private boolean singleItemPadded;
    private boolean transparentDividers;

    public MenuBuilder(Context context) {
        this.context = context;

        // -1 means the buttons keep their default compound drawable padding.
        compoundDrawablePadding = -1;
    }

    final long getAnimationDuration() {
        // Navigation after a selection is delayed by this: 250 ms on Lollipop and later, none
        // before.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 250L : 0L;
    }

    private ListButton createButton(MenuTree menuTree, LinearLayout.LayoutParams layoutParams, ButtonGroup buttonGroup, boolean lastItem) {
        ListButton gridButton = new ListButton(getContext());
        gridButton.setLayoutParams(layoutParams);
        gridButton.setText(menuTree.getTitle());

        if (compoundDrawablePadding != -1) {
            gridButton.setCompoundDrawablePadding(compoundDrawablePadding);
        }

        // With transparent dividers, only the last entry of each group gets a transparent divider.
        gridButton.setDividerColor(getDrawable(lastItem && transparentDividers
                ? R.color.transparent
                : R.color.light_gray));

        // Disabled entries get no selector, are not clickable and get no click listener.
        if (menuTree.isEnabled()) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
            // The theme's selectableItemBackground gives the touch feedback.
            gridButton.setSelector(getDrawable(outValue.resourceId));
        } else {
            gridButton.setClickable(false);
        }

        if (menuTree.hasAction()) {
            gridButton.setLeftImage(menuTree.getAction());
        }

        if (menuTree.isCheckable()) {
            // In a group the MenuTree is stored as the tag, which TreeButtonCallback reads on
            // click.
            if (buttonGroup != null) {
                gridButton.setTag(menuTree);
                buttonGroup.addButton(gridButton);
                gridButton.setChecked(menuTree.isChecked());
            } else {
                // Without a group each entry toggles on its own, and every change navigates.
                gridButton.setChoiceMode(ChoiceMode.Multiple);
                gridButton.setChecked(menuTree.isChecked());
                gridButton.setOnCheckedChangeListener(new CheckChangeListener(this, menuTree));
            }
        } else if (menuTree.isEnabled()) {
            gridButton.setOnClickListener(new MenuTreeClickListener(this, menuTree));
        }

        return gridButton;
    }

    private Separator createSeparator(MenuTree menuTree, LinearLayout.LayoutParams layoutParams) {
        Separator separatorButton = new Separator(getContext());
        separatorButton.setLayoutParams(layoutParams);
        separatorButton.setText(menuTree.getTitle());
        // Separators get 25 dp of space above their title.
        separatorButton.setPadding(0, LayoutUtils.dpToPxRounded(getContext(), 25), 0, 0);

        return separatorButton;
    }

    /**
     * Both the activity result and the listener may fire. The listener runs on a handler of the
     * calling thread after the delay.
     */
    void navigate(MenuTree selectedTree, long delay) {
        if (activity != null) {
            startTarget(selectedTree, delay);
        }

        if (listener != null) {
            new Handler().postDelayed(new MenuTreeRunnable(this, selectedTree), delay);
        }
    }

    /**
     * Entries with visible children become a separator followed by their children, recursively.
     * Visible leaves become buttons. Entries whose children are all hidden add nothing.
     */
    private void addTreeItems(MenuTree menuTree, LinearLayout parent,
                              LinearLayout.LayoutParams layoutParams,
                              boolean lastItem, boolean ignoreSingle) {
        if (menuTree != null) {

            if (menuTree.hasVisibleChildren()) {
                // Only a top-level call can skip the separator; nested groups always get one.
                if (!ignoreSingle) {
                    parent.addView(createSeparator(menuTree, layoutParams));
                }

                for (int i = 0; i < menuTree.getChildCount(); i++) {
                    // Last is relative to the siblings, so each group's final entry can get a
                    // transparent divider.
                    boolean last = i == menuTree.getChildCount() - 1;
                    addTreeItems(menuTree.getChild(i), parent, layoutParams, last, false);
                }

            } else if (menuTree.isVisible() && !menuTree.hasChildren()) {
                parent.addView(createButton(menuTree, layoutParams, buttonGroup, lastItem));
            }
        }
    }

    private Context getContext() {
        return context;
    }

    private Drawable getDrawable(int id) {
        return ResourcesCompat.getDrawable(getContext().getResources(), id, getContext().getTheme());
    }

    private void startTarget(MenuTree selectedTree, long delay) {
        Intent intent = new Intent();
        // Extras of the launching intent are copied into the result.
        intent.putExtras(activity.getIntent());

        // The selected entry goes into the result and the activity finishes after the delay.
        // Otherwise the whole tree is returned and the activity stays open.
        if (launchActivity) {
            intent.putExtra("menu_tree", selectedTree);
            ActivityResults.setOkResultWithDataIfCalled(activity, intent);
            new Handler().postDelayed(new FinishActivityRunnable(this), delay);
        } else {
            intent.putExtra("menu_tree", menuTree);
            ActivityResults.setOkResultWithDataIfCalled(activity, intent);
        }
    }

    /**
     * Sets the compound drawable padding for menu entries.
     *
     * @param compoundDrawablePadding The drawable padding.
     * @return Instance of this builder.
     * @see android.widget.TextView#setCompoundDrawablePadding(int)
     */
    public MenuBuilder setCompoundDrawablePadding(int compoundDrawablePadding) {
        this.compoundDrawablePadding = compoundDrawablePadding;

        return this;
    }

    /**
     * Sets the activity whose result is set when an entry is selected.
     *
     * @param activity The activity.
     * @return Instance of this builder.
     */
    public MenuBuilder setActivity(Activity activity) {
        this.activity = activity;

        return this;
    }

    /**
     * Sets the menu tree to get the menu from.
     *
     * @param menuTree The menu tree.
     * @return Instance of this builder.
     * @see MenuTree
     */
    public MenuBuilder setMenuTree(MenuTree menuTree) {
        this.menuTree = menuTree;

        return this;
    }

    /**
     * Sets a listener to react on menu tree events.
     *
     * @param listener The listener to add.
     * @return Instance of this builder.
     * @see MenuTreeCallback
     */
    public MenuBuilder setListener(MenuTreeCallback listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Defines whether checkable items are added to a common button group.
     *
     * @param grouped Indicates whether items should be grouped.
     * @return Instance of this builder.
     */
    public MenuBuilder setGrouped(boolean grouped) {
        // False does not remove a group created earlier.
        if (grouped) {
            buttonGroup = new ButtonGroup();
        }

        return this;
    }

    /**
     * Populates the given {@link LinearLayout} with items obtained from the set
     * {@link MenuTree}.
     *
     * @param layout The layout to put the items in.
     */
    public void populate(LinearLayout layout) {
        if (menuTree != null && menuTree.hasVisibleChildren()) {
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    0);

            for (int i = 0; i < menuTree.getChildCount(); i++) {
                boolean lastItem = i == menuTree.getChildCount() - 1;
                // ignoreSingle is true only with exactly one top-level entry and singleItemPadded
                // set.
                addTreeItems(menuTree.getChild(i), layout, linearLayoutParams, lastItem,
                             singleItemPadded && menuTree.getChildCount() == 1);
            }
        }

        // The group listener is attached only after all buttons are added.
        if (buttonGroup != null) {
            buttonGroup.setListener(new TreeButtonCallback(this));
        }
    }

    /**
     * Decides what is put into the activity result on selection.
     *
     * @param launchActivity If true, the selected entry is put into the result and
     *                       {@link FinishActivityRunnable} is posted after the delay; if
     *                       false, the whole menu tree is put into the result. The result
     *                       is set with
     *                       {@link ActivityResults#setOkResultWithDataIfCalled(Activity, Intent)}.
     * @return Instance of this builder.
     */
    public MenuBuilder setLaunchActivity(boolean launchActivity) {
        this.launchActivity = launchActivity;
        return this;
    }

    /**
     * Decides whether the separator of the only top-level entry is left out.
     *
     * @param singleItemPadded If true, no separator is added for a single top-level entry.
     * @return Instance of this builder.
     */
    public MenuBuilder setSingleItemPadded(boolean singleItemPadded) {
        this.singleItemPadded = singleItemPadded;
        return this;
    }

    /**
     * Indicates if the divider of the last entry in a group should be transparent.
     *
     * @param transparentDividers True, if transparent dividers should be shown.
     * @return Instance of this builder.
     */
    public MenuBuilder setTransparentDividers(boolean transparentDividers) {
        this.transparentDividers = transparentDividers;
        return this;
    }


}
