/*
 * Lists saved offline map areas. Tapping an entry opens GMapActivity at the stored camera. An
 * action mode lets the user select entries and delete them through the host activity, which must
 * implement OfflineMapsListener. The options menu has an add item that opens a plain map and an
 * edit item that starts that action mode, and the list stays in selection mode for the action
 * mode's lifetime.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.model.CameraPosition;

import de.mirorix.activities.GMapActivity;
import de.mirorix.adapters.OfflineMapAdapter;
import de.mirorix.adapters.SelectableAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.saveoffline.OfflineEntryManager.OfflineMapEntry;

import java.util.Set;

public class OfflineMapsFragment extends RecyclerListFragment<OfflineMapEntry> implements ActionMode.Callback {

	private OfflineMapsListener listener;

	public OfflineMapsFragment() {
	}

	@Override
	protected SelectableAdapter<OfflineMapEntry> createAdapter(final Context context) {
		return new OfflineMapAdapter(context);
	}

	@Override
	public void onItemClick(OfflineMapEntry entry) {
		super.onItemClick(entry);
		// Entries without an id, with an id carrying the old_ prefix, or without a center cannot
		// be opened and are ignored.
		if (entry == null || entry.id == null || entry.id.startsWith("old_") || entry.center == null){
			return;
		}
		Intent intent = new Intent(getContext(), GMapActivity.class);
		// The camera is rebuilt from the stored target, zoom, bearing and tilt, and is passed
		// together with the layer names as extras.
		intent.putExtra("map_camera_position",
				CameraPosition.builder().target(entry.center).zoom(entry.zoom).bearing(entry.bearing).tilt(entry.tilt).build());
		intent.putExtra("map_layer_names", entry.mapLayerNames);
		startActivity(intent);
	}

	/**
	 * Delegates straight to the inherited addItems.
	 */
	public void selectEntries(Set<OfflineMapEntry> entries) {
		addItems(entries);
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
		// Delete, select all and deselect all are consumed; any other item returns false so it can
		// be handled elsewhere.
		boolean didConsume = true;
		if (item.getItemId() == R.id.detaillisttabactivity_actionmode_delete) {
			if (hasSelection()) {
				// Deletion itself is left to the listener: this fragment only reports the
				// selection and finishes the action mode, which then leaves selection mode. With
				// nothing selected, a toast is shown instead.
				Set<OfflineMapEntry> entriesToRemove = getSelectedItems();
				if (listener != null) {
					listener.onMapEntriesDeleted(entriesToRemove);
				}
				mode.finish();
			} else {
				Toast.makeText(getActivity(), R.string.Sie_haben_keine_Auswahl_getroffen_, Toast.LENGTH_SHORT).show();
			}
		} else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_select_all) {
			selectAll(true);
		} else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_deselect_all) {
			selectAll(false);
		} else {
			didConsume = false;
		}
		return didConsume;
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		try {
			// Fails at attach time when the host activity does not implement the listener.
			listener = (OfflineMapsListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement IMapsEntryListener");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		// Selection mode stays on until onDestroyActionMode turns it off.
		setSelectionMode(true);
		final MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.detaillisttabactivity_actionmode_menu, menu);
		// hide actions not offered for offline maps
		menu.removeItem(R.id.detaillisttabactivity_actionmode_download);
        menu.removeItem(R.id.detaillisttabactivity_actionmode_copy);
        menu.removeItem(R.id.detaillisttabactivity_actionmode_move);
		menu.removeItem(R.id.detaillisttabactivity_actionmode_remove);
		// Select all and deselect all go to the overflow menu rather than the action bar.
		menu.findItem(R.id.detaillisttabactivity_actionmode_select_all).setShowAsAction(0);
		menu.findItem(R.id.detaillisttabactivity_actionmode_deselect_all).setShowAsAction(0);
		return true;
	}

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.add_menu, menu);
        inflater.inflate(R.menu.edit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public void onDestroyActionMode(final ActionMode mode) {
		setSelectionMode(false);
	}

	@Override
	public void onDetach() {
		// Cleared so no deletion callback reaches a detached activity.
		listener = null;
		super.onDetach();
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean didConsume = false;
        if (item.getItemId() == R.id.add_menu_item) {
            Intent i = new Intent(getContext(), GMapActivity.class);
            startActivity(i);
            didConsume = true;
        } else {
            // The edit item starts the action mode but still falls through to the superclass,
            // whose result decides whether the item counts as consumed.
            if (item.getItemId() == R.id.edit_menu_item) {
                this.startActionMode(this, R.string.Bearbeiten);
            }
            didConsume = super.onOptionsItemSelected(item);
        }
        return didConsume;
    }

    @Override
	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		// Select all is shown only while some entry is unselected, and deselect all only while
		// something is selected.
		menu.findItem(R.id.detaillisttabactivity_actionmode_select_all).setVisible(!allSelected());
		menu.findItem(R.id.detaillisttabactivity_actionmode_deselect_all).setVisible(hasSelection());
		return false;
	}

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Edit is offered only when the list has entries.
        menu.findItem(R.id.edit_menu_item).setVisible(hasItems());
        super.onPrepareOptionsMenu(menu);
    }

}
