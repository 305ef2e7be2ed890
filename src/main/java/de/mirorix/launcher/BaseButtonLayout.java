/*
 * Search filter screen for the ICONGRIDADAC menu layout: the category is picked in a selection
 * view, and the region through the region chooser. The category menu is built from the leaves of
 * the TourDataManager category tree for the current tree type. Each child carries a shortcut URI
 * whose last path segment is the category id. Choosing an entry passes that id and its title to
 * setCategory, and the OK button starts a search with no text.
 */
package de.mirorix.launcher;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.TourDataManager;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;
import de.mirorix.views.ADACSelectionView;
import de.mirorix.views.ADACTextButton;
import de.mirorix.views.SelectionListener;

import java.util.List;
import java.util.Locale;

public class BaseButtonLayout extends SearchFragment implements SelectionListener {

    private ADACSelectionView whatSelection, whereSelection;

    public BaseButtonLayout() {

    }

    private NavigationItem buildMenu(TreeType treeType) {
        TourDataManager manager = TourDataManager.getInstance(getActivity());
        List<CategoryItem> items = CategoryItem.getLeaves(manager.getCategoryItem(treeType));

        DebugLog.error(getClass(), items.size() + " leaves");

        NavigationItem root = new NavigationItem("Tours", "submenu://" + items.size());

        for (CategoryItem item : items) {
            DebugLog.error(getClass(), "Child: " + item.getName() + " " + item.getIconName());

            String uri = String.format("shortcut://%s/%s", treeType.name().toLowerCase(Locale.GERMAN), item.getId());
            root.addChild(new NavigationItem(item.getName(), uri, item.getIconName()));
        }
        return root;
    }

    private void selectCurrentItem(NavigationItem menu) {
        int counter = 0;

        if (categoryIds != null && categoryName != null) {
            for (NavigationItem item : menu.getChildren()) {
                // Both the title and the URI's last segment must equal the stored name and ids,
                // and the ids are compared as one whole string.
                if (item.getTitle().equals(categoryName) && item.getUri().substring(item.getUri().lastIndexOf('/') + 1).equals(categoryIds)) {
                    whatSelection.setSelectedItemIndex(counter);
                    return;
                }
                counter++;
            }
        }
        // Falls back to the first entry when no category is stored or none matches.
        whatSelection.setSelectedItemIndex(0);
    }

    @Override
    public void reset() {
        super.reset();
        // super.reset has already cleared the category, so the view is set back to the first
        // entry.
        whatSelection.setSelectedItemIndex(0);
    }

    @Override
    public void onItemSelected(int selectedIndex, NavigationItem item) {
        DebugLog.error(getClass(), "Index: " + selectedIndex + ". Item: " + item.getTitle());

        String categoryString = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
        setCategory(categoryString, item.getTitle());
    }

    @Override
    public void updateViews() {
        if (whereSelection != null) {
            // The region name is shown only when both id and name are set; otherwise the
            // choose-region prompt appears.
            if (regionName == null || regionId == null) {
                whereSelection.setSelectionText(getString(R.string.Region_waehlen));
            } else {
                whereSelection.setSelectionText(regionName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adac_ww_filter, container, false);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setBackgroundResource(R.color.landscape_background_color);
        }

        // what-selection
        whatSelection = (ADACSelectionView) view.findViewById(R.id.fragment_adac_ww_filter_what);

        // treeType comes from SearchFragment.onCreate, which runs before this.
        NavigationItem menu = buildMenu(treeType);

        whatSelection.setNavigationMenu(menu);
        whatSelection.setSelectionListener(this);
        selectCurrentItem(menu);

        // where-selection
        whereSelection = (ADACSelectionView) view.findViewById(R.id.fragment_adac_ww_filter_where);
        whereSelection.setOnClickListener(new NavigationMenuButton(this));

        // Runs after whereSelection is assigned, because updateViews skips the region text while
        // it is null.
        updateViews();

        ((ADACTextButton) view.findViewById(R.id.fragment_adac_ww_filter_button_ok)).setOnClickListener(new SearchClickListener(this));
        return view;
    }
}
