/*
 * Shows the NavigationItems from the fragment arguments in a recycler list. Taps go to the host
 * activity, and edit or delete actions go to that activity when it also implements
 * NavigationItemActionListener. The adapter reaches the activity only through a
 * NavigationListenerAdapter, which reads itemListener at call time, so actions arriving after
 * onDetach are dropped.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.os.Bundle;

import de.mirorix.adapters.SelectableAdapter;
import de.mirorix.fragments.RecyclerListFragment;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationItemListener;

public class NavigationListFragment extends RecyclerListFragment<NavigationItem> {

    NavigationItemActionListener itemListener;
    private NavigationItemListener host;
    private NavigationProperties properties;

    @Override
    protected int getDividerColor() {
        // The properties' position value serves as the divider color; without properties the
        // superclass color is used.
        return properties != null ? properties.getPosition() : super.getDividerColor();
    }

    @Override
    protected SelectableAdapter<NavigationItem> createAdapter(Context context) {
        // List layout is off when properties are null.
        return new EditableNavigationListAdapter(context, properties != null && properties.usesListLayout(), new NavigationListenerAdapter(this));
    }

    @Override
    public void onItemClick(NavigationItem item) {
        super.onItemClick(item);
        if (host != null) {
            host.onItemReady(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // NavigationItemListener is required and cast directly, while the action listener is
        // optional and type-checked first.
        host = (NavigationItemListener) context;
        if (context instanceof NavigationItemActionListener) {
            itemListener = (NavigationItemActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            properties = getArguments().getParcelable("navigation_properties");

            if (properties != null) {
                // Items are loaded here, so they are in place before any view is created.
                addItems(properties.getItems());
            }
        }
    }

    @Override
    public void onDetach() {
        host = null;
        itemListener = null;
        super.onDetach();
    }
}
