/*
 * Shows a selectable list of category names taken from the fragment arguments and reports the
 * picked one, with its matching id, to the attached context. Ids and names arrive as two parallel
 * string lists, are copied into the fields in onActivityCreated and fed to the list. A click maps
 * the name back to its id by position. The header argument becomes the title in onCreateView, and
 * the listener is held only between onAttach and onDetach.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.adapters.SelectableAdapter;
import de.mirorix.adapters.StringListAdapter;
import de.mirorix.application.AppConfig2;

import java.util.ArrayList;
import java.util.Vector;

public class CategoryChooserFragment extends RecyclerListFragment<String> {
    /**
     * Parallel to categoryIds: the name at index i belongs to the id at index i.
     */
    private final Vector<String> categoryNames = new Vector<>();

    private final Vector<String> categoryIds = new Vector<>();

    private CategoryChooserListener listener;


    @Override
    protected int getDividerColor() {
        return AppConfig2.getThemeProvider().getTableDividerColorResId();
    }

    @Override
    protected SelectableAdapter<String> createAdapter(final Context context) {
        return new StringListAdapter(context);
    }

    @Override
    public void onItemClick(final String itemSelected) {
        super.onItemClick(itemSelected);
        // The id is found by the name's position; if a name occurs twice, indexOf returns the
        // first, so that entry's id is reported.
        final int idx = categoryNames.indexOf(itemSelected);
        final String id = categoryIds.get(idx);

        if (listener != null)
            listener.onCategoryChosen(id, itemSelected);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ArrayList<String> ids = getArguments().getStringArrayList("categoryIds");
        final ArrayList<String> names = getArguments().getStringArrayList("categoryNames");

        categoryIds.clear();
        categoryNames.clear();

        // If either list is missing, both fields stay empty and an empty list is shown.
        if (ids != null && names != null) {
            categoryIds.addAll(ids);
            categoryNames.addAll(names);
        }

        addItems(categoryNames);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            listener = (CategoryChooserListener) context;
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement ICategoryChooserListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        setTitle(getArguments().getString("header"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
