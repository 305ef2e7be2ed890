/*
 * Recycler list of avalanche regions with swipe-to-refresh, whose sort order comes from the tab
 * type in its arguments. The host activity must implement AvalancheListListener; onRefresh hides
 * the spinner at once and only asks that listener for a reload. setRegions sorts the given regions
 * by the tab's comparator and adds them to the list. A tap on a region with details starts
 * FragmentDisplayActivity to show AvalancheWarningFragment for that one region.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.adapters.AvalancheRegionAdapter;
import de.mirorix.adapters.SelectableAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ViewUtils;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.util.TextHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The fragment containing the list of avalanche reports in regions. A list item click shows the
 * avalanche warning fragment for that region. The list contains avalanche regions, not reports.
 */
public class AvalancheReportListFragment
            extends RecyclerListFragment<AvalancheReport.AvalancheRegion>
            implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreate; setRegions reads its comparator, so setRegions must not be called before
     * onCreate.
     */
    private TourSortOption tabType;
    private AvalancheListListener listener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean refreshEnabled = true;

    @Override
    protected SelectableAdapter<AvalancheReport.AvalancheRegion> createAdapter(Context context) {
        return new AvalancheRegionAdapter(context);
    }

    @Override
    public void onItemClick(AvalancheReport.AvalancheRegion item) {
        super.onItemClick(item);
        // Both a detail flag and a non-blank id are required, since the id is what the detail
        // screen receives.
        if (!item.hasDetails() || !TextHelper.isNotBlank(item.getId())) {
            // only open detail page if it contains content
            Toast.makeText(getContext(), R.string.Fuer_diese_Region_liegt_kein_gültiger_Bericht_vor,
                    Toast.LENGTH_LONG).show();
        } else {
            // gehe zu expandierter Lawinenansicht
            Intent intent = new Intent(getContext(), FragmentDisplayActivity.class);
            intent.putExtra("fragment_class",
                    AvalancheWarningFragment.class.getName());
            intent.putExtra("actionbar_title",
                    getContext().getString(R.string.Lawinenlagebericht));
            // Passed as a one-element array holding this region's id.
            intent.putExtra("key_avalanche_regions",
                    new String[] {item.getId()});
            startActivity(intent);
        }
    }

    public void setRegions(List<AvalancheReport.AvalancheRegion> items) {
        // A null comparator leaves the input order unchanged.
        Comparator<AvalancheReport.AvalancheRegion> c = tabType.getRegionComparator();
        if (c != null) {
            try {
                // Sorts the caller's list in place before adding it.
                Collections.sort(items, c);
            } catch (IllegalArgumentException ex) {
                String message = ex.getMessage();
                message = message == null ? "Error occurred while sorting! " : message;
                throw new IllegalArgumentException(message + "Type of tab: " + tabType.name());
            }
        }
        addItems(items);
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        // Before the view exists the value is only stored, and onCreateView applies it.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(refreshEnabled);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement AvalancheListListener; otherwise attaching fails with a
        // ClassCastException.
        try {
            listener = (AvalancheListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IAvalancheReportListFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the tab type defaults to TEMPORARY; with arguments the stored name
        // must match a TourSortOption constant, or valueOf throws.
        tabType = TourSortOption.valueOf(getArguments() != null
                ? getArguments().getString("IDetailListFragment-tabtype")
                : TourSortOption.TEMPORARY.name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Every new view takes the refresh setting stored so far, enabled by default.
        swipeRefreshLayout = ViewUtils.wrapInRefreshLayout(root, container, this);
        swipeRefreshLayout.setEnabled(refreshEnabled);
        // User can swipe to refresh data
        swipeRefreshLayout.setOnRefreshListener(this);
        // The refresh layout, not the list root, becomes the fragment's view.
        return swipeRefreshLayout;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off right away; the reload itself is only requested from the
        // listener.
        swipeRefreshLayout.setRefreshing(false);
        if (listener != null) {
            listener.onRefreshRequested();
        }
    }

}
