/*
 * Shows the children of a NavigationProperties item in a GridView of square cells sized to fill
 * the screen width, using CenteredNavigationGridAdapter so the last row is centered. onCreate
 * reads the properties from the fragment arguments, and the host activity is kept from onAttach
 * until onDetach. A click is mapped back from grid position to item index through the adapter, and
 * the matching child of the properties' item is handed to the host.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.navigation.NavigationItemListener;

public class CenteredNavigationGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    private NavigationItemListener host;
    private NavigationProperties properties;
    private CenteredNavigationGridAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NavigationItemListener, or this cast throws
        // ClassCastException.
        host = (NavigationItemListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            properties = getArguments().getParcelable("navigation_properties");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_vertical_grid_fragment, container, false);
        GridView grid = (GridView) view;

        final int columnCount = getResources().getInteger(R.integer.navigation_grid_column_count);
        final int itemSpacing = getResources().getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);
        final int borderSpacing = getResources().getDimensionPixelSize(R.dimen.iconnavigation_border_spacing);
        // Width minus the gaps between columns and the two borders, split evenly: at 1080 px,
        // spacing 10, border 20 and 3 columns, (1080 - (10*2 + 20*2)) / 3 = 340 px per cell.
        final int itemSize = (getResources().getDisplayMetrics().widthPixels - (itemSpacing * (columnCount - 1) + borderSpacing * 2)) / columnCount;

        grid.setFadingEdgeLength(itemSize / 2);
        grid.setVerticalFadingEdgeEnabled(true);

        // Relies on onCreate having found properties in the arguments.
        if (!properties.usesGridLayout()) {
            grid.setBackgroundColor(ContextCompat.getColor(getContext(), AppConfig2.getThemeProvider().getTableColorResId()));
        }
        // With no items, neither the adapter nor the click listener is installed, so onItemClick
        // finds a null adapter and does nothing.
        if (properties.hasItem()) {
            adapter = new CenteredNavigationGridAdapter(getActivity(), properties.getItems(), columnCount, itemSize);
            adapter.setItemBackgroundRes(properties.usesGridLayout() ? AppConfig2.getThemeProvider().getGridBackgroundSelectorResId() : AppConfig2.getThemeProvider().getListBackgroundSelectorResId());
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);
        }
        return view;
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // Padding cells in the centered last row map to -1 and are ignored.
            int menuPosition = adapter.toItemPosition(position);
            if (menuPosition != -1 && properties != null && host != null) {
                host.onItemReady(properties.getItem().getChild(menuPosition));
            }
        }
    }
}
