/*
 * Lists either the images or the waypoints of the host's track, chosen by the tab type in the
 * arguments, and lets the user select and delete entries. onAttach requires a RecordingControl
 * host, onCreate reads the tab type, and onResume pulls the host's current track into the list
 * through onTrackLoaded. The edit menu item starts an action mode with this fragment as its
 * callback, which keeps selection mode on until the mode ends. Tapping an image opens the
 * fullscreen gallery over all listed items.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import de.mirorix.adapters.GpxWaypointAdapter;
import de.mirorix.adapters.SelectableAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.GalleryIntents;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.tracking.RecordingControl;

import java.util.List;
import java.util.Set;

public class TrackDetailListFragment extends RecyclerListFragment<GPXWaypoint> implements ActionMode.Callback, GpxTrackListener {

    private TourDetailTab tabType;
    private RecordingControl trackingActivity;

    @Override
    protected SelectableAdapter<GPXWaypoint> createAdapter(Context context) {
        return new GpxWaypointAdapter(context);
    }

    @Override
    public void onTrackLoaded(GPXTrack gpxTrack) {
        // A null track is ignored. The list is filled only when the track's count differs from
        // what is shown, for example 3 waypoints against 0 listed; an equal count or a missing
        // list only refreshes the empty state. Tab types other than these two do nothing.
        if (gpxTrack != null) {
            switch (tabType) {
                case IMAGES:
                    if (gpxTrack.getGpxImages() != null && gpxTrack.getGpxImages().size() != getItemCount()) {
                        addItems(gpxTrack.getGpxImages());
                    } else {
                        updateEmptyState();
                    }
                    break;
                case WAYPOINTS:
                    if (gpxTrack.getGpxWaypoints() != null && gpxTrack.getGpxWaypoints().size() != getItemCount()) {
                        addItems(gpxTrack.getGpxWaypoints());
                    } else {
                        updateEmptyState();
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(GPXWaypoint item) {
        super.onItemClick(item);
        // Only image entries open the gallery; every listed item goes into the id and title arrays
        // in list order, and the clicked item's index picks the starting image.
        if (item instanceof GPXImage) {
            final List<GPXWaypoint> gpxImages = getItems();
            final String[] imageIds = new String[gpxImages.size()];
            final String[] descriptions = new String[gpxImages.size()];

            for (int idx = 0; idx < gpxImages.size(); idx++) {
                final GPXWaypoint image = gpxImages.get(idx);
                imageIds[idx] = image.getId();
                descriptions[idx] = image.getTitle();
            }

            final Intent intent = GalleryIntents.createGalleryIntent(getActivity(), R.string.Galerie,
                    item.getTitle(), imageIds, descriptions, gpxImages.indexOf(item), false);

            startActivity(intent);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        // Any other action item is reported as unhandled. Without a selection a toast appears and
        // the action mode stays open. With a selection, the selected set goes to the host
        // according to the tab type, and finishing the mode ends selection mode through
        // onDestroyActionMode.
        if (item.getItemId() == R.id.item_delete) {
            handled = true;
            if (hasSelection()) {
                final Set<GPXWaypoint> items = getSelectedItems();
                if (trackingActivity != null) {
                    switch (tabType) {
                        case WAYPOINTS:
                            trackingActivity.removeWaypoints(items);
                            break;
                        case IMAGES:
                            trackingActivity.addWaypoints(items);
                            break;
                    }
                }
                mode.finish();
            } else {
                Toast.makeText(getActivity(), R.string.Sie_haben_keine_Auswahl_getroffen_, Toast.LENGTH_SHORT).show();
            }

        }
        return handled;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The host must implement RecordingControl; otherwise attaching fails with a
            // ClassCastException.
            trackingActivity = (RecordingControl) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ITrackingActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a tab type's enum name under this key; missing arguments or an
        // unknown name make this line throw.
        tabType = TourDetailTab.valueOf(getArguments().getString("IDetailsFragment-tabtype"));
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Selection mode is on while the delete mode is shown and is switched off again in
        // onDestroyActionMode.
        setSelectionMode(true);
        mode.getMenuInflater().inflate(R.menu.delete_menu, menu);
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detaillistfragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        setSelectionMode(false);
    }

    @Override
    public void onDetach() {
        trackingActivity = null;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.detaillistfragment_menu_edit) {
            result = true;
            // This fragment is passed as the action mode callback, so onCreateActionMode and
            // onActionItemClicked handle the delete mode.
            startActionMode(this, 0);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false reports that the menu built in onCreateActionMode needs no update.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem item = menu.findItem(R.id.detaillistfragment_menu_edit);
        if (item != null) {
            // Editing is offered only when the list has items, and the country item is always
            // hidden here.
            item.setVisible(hasItems());
        }

        final MenuItem country = menu.findItem(R.id.detaillistfragment_menu_country);
        if (country != null) {
            country.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is refreshed from the host on every resume so it catches up with the host's
        // current track; the count check in onTrackLoaded skips a track whose count is unchanged.
        if (trackingActivity != null) {
            onTrackLoaded(trackingActivity.getTrack());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty-state text names what this tab lists.
        switch (tabType) {
            case IMAGES:
                setEmptyText(R.string.Noch_keine_Bilder_vorhanden);
                break;
            case WAYPOINTS:
                setEmptyText(R.string.Noch_keine_Wegpunkte_vorhanden);
                break;
        }
    }
}
