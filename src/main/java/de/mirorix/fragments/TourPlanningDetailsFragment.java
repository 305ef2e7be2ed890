/*
 * Edits a tour description through a form with three rating bars and a column of difficulty menu
 * buttons. It also has twelve month tabs in two rows of six with an all-seasons check box, a tag
 * property selector and eight text fields. bindDescription copies a TourDescription into the views
 * on each resume. collectDescription writes the views back into that same object on pause and when
 * saving state, where it is stored under "tour_description". onActivityCreated restores the
 * description from saved state, or from the arguments on first creation. The menu and tag buttons
 * call the host activity through RoutingViewCallbacks, which the host must implement.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.MenuTree;
import de.mirorix.bundles.TourDescription;
import de.mirorix.framework.InflatedView;
import de.mirorix.framework.ViewUtils;
import de.mirorix.objects.Property;
import de.mirorix.routing.RoutingViewCallbacks;
import de.mirorix.util.DateFormats;
import de.mirorix.util.TextHelper;
import de.mirorix.views.SelectionButton;
import de.mirorix.views.SelectionChangedListener;
import de.mirorix.views.TabSelectionView;

import java.util.ArrayList;
import java.util.Vector;

public class TourPlanningDetailsFragment extends Fragment {
    /**
     * Holds months 0 to 5 as tab indices 0 to 5. seasons2Tabs holds months 6 to 11, also as tab
     * indices 0 to 5, so its indices are shifted by 6 in the combined month list.
     */
    TabSelectionView seasons1Tabs;
    TabSelectionView seasons2Tabs;
    /**
     * Host callbacks set in onAttach. They are null after onDetach, and the click listeners check
     * for that.
     */
    RoutingViewCallbacks tourPlanningListener;
    /**
     * Description being edited; collectDescription mutates this same instance rather than creating
     * a new one.
     */
    TourDescription tourDescription;
    private SelectionButton propertySelection;
    private RatingBar experienceRatingBar;
    private RatingBar landscapeRatingBar;
    private RatingBar fitnessRatingBar;
    private View difficultiesDivider;
    private LinearLayout difficultiesContainer;
    EditText shortDescriptionEdit;
    private EditText longDescriptionEdit;
    private EditText wayDescriptionEdit;
    private EditText startingPointEdit;
    private EditText destinationEdit;
    private EditText approachEdit;
    private EditText parkingEdit;
    private EditText publicTransportEdit;
    /**
     * Watches only the short description. The reference is kept so the watcher can be removed
     * before that field is filled programmatically.
     */
    private TextWatcher descriptionWatcher;
    private CheckBox allSeasonsCheckBox;

    /**
     * Builds one button for a difficulty submenu. The tree title is the button text, and the
     * empty-selection hint is set. When the tree has a checked node, that node's title becomes the
     * subtext.
     */
    private SelectionButton createMenuButton(MenuTree item) {
        SelectionButton button = new SelectionButton(getActivity());
        button.setEmptySelectionHint(getString(R.string.Keine_Angabe));
        button.setText(item.getTitle());

        TypedValue outValue = new TypedValue();
        // With resolveRefs true, outValue.resourceId holds the drawable resource of the theme's
        // selectableItemBackground.
        getActivity().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        Drawable selector = ResourcesCompat.getDrawable(getResources(), outValue.resourceId,
                getActivity().getTheme());

        button.setSelector(selector);

        MenuTree node = item.findCheckedNode();
        if (node != null) {
            button.setSubText(node.getTitle());
        }
        // Clicking calls hideMenuTree on the host with this tree, through MenuItemClickListener.
        button.setOnClickListener(new MenuItemClickListener(this, item));
        return button;
    }

    /**
     * The box is ticked only when all six tabs in both rows are selected, so 12 of 12 ticks it and
     * 11 of 12 unticks it. The listener is removed around setChecked, so this programmatic change
     * does not select or clear every tab through AllSeasonsCheckListener.
     */
    final void syncSeasonSelection() {
        boolean allSelected = (seasons1Tabs.getSelectedTabIndices().size() == 6 &&
                               seasons2Tabs.getSelectedTabIndices().size() == 6);
        detachSeasonListener();
        allSeasonsCheckBox.setChecked(allSelected);
        attachSeasonListener();
    }

    private void attachSeasonListener() {
        allSeasonsCheckBox.setOnCheckedChangeListener(new AllSeasonsCheckListener(this));
    }

    private void detachSeasonListener() {
        allSeasonsCheckBox.setOnCheckedChangeListener(null);
    }

    private void attachDescriptionWatcher() {
        // A fresh watcher is created on each attach. detachDescriptionWatcher removes whichever
        // one was stored last.
        descriptionWatcher = new DescriptionTextWatcher(this);
        shortDescriptionEdit.addTextChangedListener(descriptionWatcher);
    }

    private void detachDescriptionWatcher() {
        if (shortDescriptionEdit != null && descriptionWatcher != null) {
            shortDescriptionEdit.removeTextChangedListener(descriptionWatcher);
        }
    }

    /**
     * Writes the views into tourDescription, skipped when there is no description or the views
     * were never created. Ratings are cast to int, so 3.5 stars becomes 3. The description is
     * returned either way, possibly null.
     */
    public TourDescription collectDescription() {
        if (tourDescription != null && experienceRatingBar != null) {
            tourDescription.setQualityOfExperience((int) experienceRatingBar.getRating());
            tourDescription.setLandscape((int) landscapeRatingBar.getRating());
            tourDescription.setCondition((int) fitnessRatingBar.getRating());
            // Merges both rows into month numbers. Tab 0 in row one plus tab 2 in row two gives
            // [0, 8].
            ArrayList<Integer> seasons = seasons1Tabs.getSelectedTabIndices();
            for (Integer seasonIdx : seasons2Tabs.getSelectedTabIndices()) {
                seasons.add(seasonIdx + 6);
            }
            tourDescription.setSeasonFromMonths(seasons);
            tourDescription.setShortText(ViewUtils.getValidText(shortDescriptionEdit));
            tourDescription.setLongText(ViewUtils.getValidText(longDescriptionEdit));
            tourDescription.setDirections(ViewUtils.getValidText(wayDescriptionEdit));
            tourDescription.setStartingPoint(ViewUtils.getValidText(startingPointEdit));
            tourDescription.setDestination(ViewUtils.getValidText(destinationEdit));
            tourDescription.setGettingThere(ViewUtils.getValidText(approachEdit));
            tourDescription.setParking(ViewUtils.getValidText(parkingEdit));
            tourDescription.setPublicTransit(ViewUtils.getValidText(publicTransportEdit));
        }
        return tourDescription;
    }

    public void bindDescription(TourDescription description) {
        // Needs the views to exist. A null description leaves both the form and tourDescription
        // unchanged.
        if (shortDescriptionEdit != null && description != null) {
            tourDescription = description;
            experienceRatingBar.setRating(tourDescription.getQualityOfExperience());
            landscapeRatingBar.setRating(tourDescription.getLandscape());
            fitnessRatingBar.setRating(tourDescription.getCondition());

            // getDifficultyMenu must not return null here.
            MenuTree max = tourDescription.getDifficultyMenu();

            // The divider is hidden when the difficulty menu has no children.
            difficultiesDivider.setVisibility(max.hasChildren() ? View.VISIBLE : View.GONE);

            // Old buttons are removed first so that binding on every resume does not duplicate
            // them.
            difficultiesContainer.removeAllViews();

            for (int ndx = 0; ndx < max.getChildCount(); ndx++) {
                difficultiesContainer.addView(createMenuButton(max.getChild(ndx)));
            }
            // getSeasonValues is read by month index and needs at least 12 entries. Each row is
            // cleared before selecting, and month 8 maps to tab 2 of the second row.
            boolean[] selectedMonths = tourDescription.getSeasonValues();
            seasons1Tabs.setAllSelected(false);
            for (int ndx = 0; ndx < 6; ndx++) {
                if (selectedMonths[ndx]) {
                    seasons1Tabs.selectTab(ndx);
                }
            }
            seasons2Tabs.setAllSelected(false);
            for (int ndx = 6; ndx < 12; ndx++) {
                if (selectedMonths[ndx]) {
                    seasons2Tabs.selectTab(ndx - 6);
                }
            }
            // Sets the all-seasons box from the months just bound.
            syncSeasonSelection();

            Property properties = tourDescription.getTagProperty();
            ArrayList<String> props = new ArrayList<>();
            // Each tag property's text becomes one element, joined by TextHelper.join with a
            // newline separator and "- ".
            for (Property childNode : properties.getProperties()) {
                props.add(childNode.getText());
            }

            // The tag selector is hidden when the tag menu has no children.
            propertySelection.setVisibility(tourDescription.hasTagMenuChildren() ? View.VISIBLE : View.GONE);
            propertySelection.setSubText(TextHelper.join(props, "\n", "- "));
            propertySelection.setOnClickListener(new PlanTourClickListener(this));

            // The watcher is removed while the stored short text is written, so loading does not
            // trigger DescriptionTextWatcher. It is reattached afterwards.
            detachDescriptionWatcher();
            ViewUtils.setEditText(shortDescriptionEdit, tourDescription.getShortText());
            attachDescriptionWatcher();

            ViewUtils.setEditText(longDescriptionEdit, tourDescription.getLongText());
            ViewUtils.setEditText(wayDescriptionEdit, tourDescription.getDirections());
            ViewUtils.setEditText(startingPointEdit, tourDescription.getStartingPoint());
            ViewUtils.setEditText(destinationEdit, tourDescription.getDestination());
            ViewUtils.setEditText(approachEdit, tourDescription.getGettingThere());
            ViewUtils.setEditText(parkingEdit, tourDescription.getParking());
            ViewUtils.setEditText(publicTransportEdit, tourDescription.getPublicTransit());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without saved state the description is read from the arguments. Either source may lack
        // it, leaving tourDescription null.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            tourDescription = savedInstanceState.getParcelable("tour_description");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching fails unless the host implements RoutingViewCallbacks.
            tourPlanningListener = (RoutingViewCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                                         + " must implement ITourPlanningActionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        InflatedView wrapper = InflatedView
                .inflateWithInflater(R.layout.fragment_tourplanning_details, inflater, container);

        experienceRatingBar = (RatingBar) wrapper
                .findView(R.id.fragment_tourplanning_details_experience_rating_bar);
        landscapeRatingBar = (RatingBar) wrapper
                .findView(R.id.fragment_tourplanning_details_landscape_rating_bar);
        fitnessRatingBar = (RatingBar) wrapper
                .findView(R.id.fragment_tourplanning_details_fitness_rating_bar);

        difficultiesDivider = (View) wrapper
                .findView(R.id.fragment_tourplanning_details_difficulties_divider);
        difficultiesContainer = (LinearLayout) wrapper
                .findView(R.id.fragment_tourplanning_details_difficulties);

        // One listener is shared by both rows, so a change in either row resyncs the check box.
        final SelectionChangedListener seasonListener = new SeasonSelectionListener(this);

        seasons1Tabs = (TabSelectionView) wrapper
                .findView(R.id.fragment_tourplanning_details_seasons1);
        Vector<String> monthNames = new Vector<>();
        // Row one shows DateFormats month names 0 to 5, and row two shows 6 to 11.
        monthNames.add(DateFormats.monthName(0));
        monthNames.add(DateFormats.monthName(1));
        monthNames.add(DateFormats.monthName(2));
        monthNames.add(DateFormats.monthName(3));
        monthNames.add(DateFormats.monthName(4));
        monthNames.add(DateFormats.monthName(5));
        seasons1Tabs.setMultiSelect(true);
        seasons1Tabs.setElements(monthNames);
        seasons1Tabs.setSelectionChangedListener(seasonListener);
        seasons2Tabs = (TabSelectionView) wrapper
                .findView(R.id.fragment_tourplanning_details_seasons2);
        Vector<String> monthNames2 = new Vector<>();
        monthNames2.add(DateFormats.monthName(6));
        monthNames2.add(DateFormats.monthName(7));
        monthNames2.add(DateFormats.monthName(8));
        monthNames2.add(DateFormats.monthName(9));
        monthNames2.add(DateFormats.monthName(10));
        monthNames2.add(DateFormats.monthName(11));
        seasons2Tabs.setMultiSelect(true);
        seasons2Tabs.setElements(monthNames2);
        seasons2Tabs.setSelectionChangedListener(seasonListener);
        allSeasonsCheckBox = (CheckBox) wrapper
                .findView(R.id.fragment_tourplanning_details_all_seasons);
        // Attached only after both rows exist, since the check box listener changes both.
        attachSeasonListener();

        propertySelection = (SelectionButton) wrapper
                .findView(R.id.fragment_tourplanning_details_property_selection);

        shortDescriptionEdit = wrapper
                .findEditText(R.id.fragment_tourplanning_details_short_description_edit);
        longDescriptionEdit = wrapper
                .findEditText(R.id.fragment_tourplanning_details_long_description_edit);
        wayDescriptionEdit = wrapper
                .findEditText(R.id.fragment_tourplanning_details_way_description_edit);
        startingPointEdit = wrapper
                .findEditText(R.id.fragment_tourplanning_details_starting_point_edit);
        destinationEdit = wrapper
                .findEditText(R.id.fragment_tourplanning_details_destination_edit);
        approachEdit = wrapper.findEditText(R.id.fragment_tourplanning_details_approach_edit);
        parkingEdit = wrapper.findEditText(R.id.fragment_tourplanning_details_parking_edit);
        publicTransportEdit = wrapper
                .findEditText(R.id.fragment_tourplanning_details_public_transport_edit);

        return wrapper.getView();
    }

    @Override
    public void onDetach() {
        // Drops the host reference so later clicks do nothing.
        tourPlanningListener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Saves edits into the description before pausing, so the bind on the next resume shows
        // them.
        collectDescription();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the difficulty buttons, month tabs and text fields from the
        // description.
        bindDescription(tourDescription);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null description is saved. onActivityCreated reads it back under the same
        // key.
        TourDescription des = collectDescription();
        if (des != null) {
            outState.putParcelable("tour_description", des);
        }
    }
}
