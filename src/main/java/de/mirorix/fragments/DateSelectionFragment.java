/*
 * Shows a column of seven date buttons, from today back to six days ago, and passes the picked one
 * to the attached context. onCreateView inflates the layout and adds one SelectionButton per day.
 * Each button gets a DateButtonClickListener that reads the listener field here. That field is set
 * in onAttach and cleared in onDetach, so clicks after detach report nothing.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DateFormats;
import de.mirorix.views.SelectionButton;

public class DateSelectionFragment extends Fragment {

    DateSelectionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (DateSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IDateSelectionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_selection_fragment, container, false);
        LinearLayout itemContainer = (LinearLayout) view.findViewById(R.id.fragment_date_selection_items);

        long today = System.currentTimeMillis();
        itemContainer.addView(createDateButton(today, R.string.Heute));
        // One day is 86,400,000 ms; the loop below uses the same step times i, so i = 3 gives a
        // time three days before now.
        itemContainer.addView(createDateButton(today - (1000L * 60 * 60 * 24), R.string.Gestern));

        for (int i = 2; i < 7; ++i) {
            itemContainer.addView(createDateButton(today - (1000L * 60 * 60 * 24) * i, 0));
        }

        return view;
    }

    private SelectionButton createDateButton(long date, int id) {
        String title;
        // A positive id marks the Heute and Gestern buttons, titled from resources; the other days
        // (id 0) take their title from DateFormats.weekdayName.
        if (id > 0)
            title = getString(id);
        else
            title = DateFormats.weekdayName(date);


        String subTitle = DateFormats.formatGermanDate(date);

        SelectionButton button = new SelectionButton(getActivity());
        button.setText(title);
        button.setSubText(subTitle);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground attribute to a drawable used as the
        // button's touch feedback.
        getActivity().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        button.setSelector(ResourcesCompat.getDrawable(getResources(), outValue.resourceId, getActivity().getTheme()));
        button.setOnClickListener(new DateButtonClickListener(this, id, title, subTitle, date));
        return button;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
