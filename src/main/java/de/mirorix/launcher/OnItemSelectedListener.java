/*
 * Search filter screen with buttons for category and region, a free-text field, a find button and
 * a toggle for using the current position as region. updateViews and updateFindButton keep the
 * button labels, position icon, search hint and the find button's enabled state in line with the
 * selection fields inherited from SearchFragment. The find button searches with the trimmed text,
 * and the keyboard's submit action reaches the same onClick path through SelectionClickListener.
 */
package de.mirorix.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.views.ClearableEditText;

public class OnItemSelectedListener extends SearchFragment implements View.OnClickListener {

    private Button whatButton, whereButton;
    private ClearableEditText searchField;
    private ImageButton positionButton;

    /**
     * Package-private so SelectionClickListener can pass it to onClick.
     */
    Button findButton;

    public OnItemSelectedListener() {

    }

    // ========================================================================================
    // searching

    /**
     * Returns the current value of the searchField, trimmed and null if empty.
     */
    private String currentSearchText() {
        // Before the view exists the field is null and counts as empty; whitespace-only text such
        // as "   " also yields null.
        String searchText = searchField != null ? searchField.getText() : "";
        return searchText.trim().length() > 0 ? searchText.trim() : null;
    }

    final void updateFindButton() {
        // enable findButton if there is a categoryId and a categoryName
        // or if there is searchText
        findButton.setEnabled((categoryIds != null && categoryName != null) || (currentSearchText() != null));
    }

    @Override
    public void reset() {
        super.reset();
        searchField.performClear();
    }

    @Override
    public void updateViews() {
        updateFindButton();
        if (categoryIds != null && categoryName != null) {
            whatButton.setText(categoryName);
        } else {
            // Clears a half-set pair, so search and the listener never see an id without a name.
            categoryIds = null;
            categoryName = null;
            whatButton.setText(getChooserTitle());
        }

        if (regionId != null && regionName != null) {
            whereButton.setText(regionName);
            // This id marks the current-position region; the tag records the toggle state that
            // onClick reads.
            if (regionId.equals("useUserLocationAsRegion")) {
                positionButton.setImageResource(R.drawable.img_icon_position_sel);
                positionButton.setTag(true);
            } else {
                positionButton.setImageResource(R.drawable.img_icon_position);
                positionButton.setTag(false);
            }
        } else {
            regionId = null;
            regionName = null;
            whereButton.setText(R.string.Region_waehlen);
            positionButton.setTag(false);
            positionButton.setImageResource(R.drawable.img_icon_position);
        }

        if (categoryName != null && regionName != null) {
            // The hint joins the search label, the "in" label, then category and region separated
            // by " / ".
            searchField.setHint(getString(R.string.Suche) + " " + getString(R.string.in) + " " + categoryName + " / " + regionName);
        } else if (categoryName != null) {
            searchField.setHint(getString(R.string.Suche) + " " + getString(R.string.in) + " " + categoryName);
        } else if (regionName != null) {
            searchField.setHint(getString(R.string.Suche) + " " + getString(R.string.in) + " " + regionName);
        } else {
            searchField.setHint(getString(R.string.Volltextsuche));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == whatButton) {
            openCategoryChooser();
        } else if (v == whereButton) {
            openRegionChooser();
        } else if (v == findButton) {
            String searchString = currentSearchText();
            search(searchString);
        } else if (v == positionButton) {
            String regionId = null, regionName = null;

            // A null or false tag turns the toggle on; otherwise both values stay null, which
            // setRegion treats as a reset and which turns it off.
            if (positionButton.getTag() == null || !(Boolean) positionButton.getTag()) {
                regionId = "useUserLocationAsRegion";
                regionName = getString(R.string.Aktuelle_Position);
            }
            setRegion(regionId, regionName, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_ww_filter, container, false);

        searchField = (ClearableEditText) view.findViewById(R.id.ww_filter_edittext);
        searchField.addTextListener(new SelectionClickListener(this));

        whatButton = (Button) view.findViewById(R.id.ww_filter_btn_what);
        whatButton.setOnClickListener(this);
        whereButton = (Button) view.findViewById(R.id.ww_filter_btn_where);
        whereButton.setOnClickListener(this);
        findButton = (Button) view.findViewById(R.id.ww_filter_btn_find);
        findButton.setText(getFindButtonTextRes());
        // Starts disabled; the updateViews call below sets the real state from the arguments.
        findButton.setEnabled(false);
        findButton.setOnClickListener(this);
        positionButton = (ImageButton) view.findViewById(R.id.ww_filter_btn_use_position);
        positionButton.setOnClickListener(this);

        updateViews();
        return view;
    }
}
