package de.mirorix.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * A row of equal-width text tabs. In single-select mode setElements leaves the first tab selected.
 * In multi-select mode tabs toggle independently.
 */
public class TabSelectionView extends LinearLayout {

    private Context context;

    private SelectionChangedListener selectionListener;

    boolean multiSelect;

    /**
     * Call this method after anything that changes the tab states the user can
     * see in order to notify a listener.
     */
    final void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    /**
     * Swaps in a fresh TabClickListener around the state change. It never notifies the selection
     * listener; callers that need that call notifySelectionChanged themselves.
     */
    private void setTabSelected(int index, boolean flag) {
        getChildAt(index).setOnClickListener(null);
        getChildAt(index).setSelected(flag);
        getChildAt(index).setOnClickListener(createClickListener());
    }

    /**
     * Constructor
     * 
     * @param context
     *            a context
     */
    public TabSelectionView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor
     * 
     * @param context
     *            a context
     * @param attrs
     *            a set of attributes
     */
    public TabSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Initializes instance fields
     * 
     * @param context
     *            a context
     */
    private void init(Context context) {
        LayoutInflater li = LayoutInflater.from(context);

        li.inflate(R.layout.tab_selection_view, this, false);

        this.context = context;
        this.multiSelect = false;
    }

    /**
     * Create the OnClickListener that is set to all the text views
     * 
     * @return a listener
     */
    private View.OnClickListener createClickListener() {
        return new TabClickListener(this);
    }

    /**
     * Selects the tab given by index; deselects all other tabs unless multiple
     * selection is enabled
     * 
     * @param index
     *            the selection index (0..size)
     */
    public void selectTab(int index) {
        // Out-of-range indices, including any index on an empty view, are ignored. No selection
        // event is sent.
        if (index >= 0 && index < getChildCount()) {
            if (!multiSelect) {
                // deselect all items
                for (int i = 0; i < getChildCount(); i++) {
                    setTabSelected(i, false);
                }
            }
            // select the item given by index
            setTabSelected(index, true);
        }
    }

    /**
     * Has an effect only in multi-select mode. In single-select mode nothing changes and no event
     * is sent.
     */
    public void setAllSelected(boolean allSelected) {
        if (multiSelect) {

            for (int i = 0; i < getChildCount(); i++) {
                setTabSelected(i, allSelected);
            }

            notifySelectionChanged();

        }

    }

    /**
     * Get a list of indices of all tabs that are selected.
     * 
     * @return list of selection indices (of possibly multiple tabs)
     */
    public ArrayList<Integer> getSelectedTabIndices() {
        // Indices come in ascending child order; the list is empty when nothing is selected.
        ArrayList<Integer> out = new ArrayList<Integer>();

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                out.add(i);
            }
        }
        return out;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Tabs must already exist, so setElements comes first; otherwise every index is out of
        // range and dropped. In single-select mode each selectTab clears the others, so the last
        // saved index wins.
        if (state instanceof Bundle) {
            Bundle vars = (Bundle) state;
            ArrayList<Integer> indices = vars
                    .getIntegerArrayList("selectedTabIndices");
            if (indices != null) {
                for (int i = 0; i < indices.size(); i++) {
                    selectTab(indices.get(i));
                }
            }
            // The superclass must get back its own state, not the wrapping Bundle.
            state = vars.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The keys used here must match those read in onRestoreInstanceState.
        Bundle savedInstanceState = new Bundle();

        Parcelable superState = super.onSaveInstanceState();
        savedInstanceState.putParcelable("instanceState", superState);
        savedInstanceState
                .putIntegerArrayList("selectedTabIndices",
                        getSelectedTabIndices());

        return savedInstanceState;
    }

    /**
     * Set elements
     * 
     * @param elements
     *            a vector of headings
     */
    public void setElements(Vector<String> elements) {
        removeAllViews();
        // The weight sum equals the tab count and each tab has weight 1 with width 0. Four tabs
        // therefore get a quarter of the width each.
        this.setWeightSum(elements.size());

        for (int i = 0; i < elements.size(); i++) {
            LayoutInflater li = LayoutInflater.from(context);

            View v = li.inflate(R.layout.tab_selection_item, this, false);

            TextView tv = (TextView) v
                    .findViewById(R.id.tab_selection_item_text_view);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT, 1.0f);
            tv.setLayoutParams(lParam);
            tv.setText(elements.get(i).toUpperCase(Locale.getDefault()));
            tv.setOnClickListener(createClickListener());

            this.addView(tv);
        }

        /*
         * if multiSelect is false, select the first tab so we don't end up with
         * a situation in which none of the tabs is selected
         */
        if (!multiSelect) {
            // With no elements this is a no-op because of the range check in selectTab.
            selectTab(0);
        }

    }

    /**
     * Set whether multiple tabs can be selected at the same time
     * 
     * @param multiSelect
     *            boolean
     */
    public void setMultiSelect(boolean multiSelect) {
        // Switching the mode does not touch the current selection.
        this.multiSelect = multiSelect;
    }

    /**
     * Set a listener that gets notified when the tab selection has been changed
     * 
     * @param listener
     */
    public void setSelectionChangedListener(SelectionChangedListener listener) {
        this.selectionListener = listener;
    }
}
