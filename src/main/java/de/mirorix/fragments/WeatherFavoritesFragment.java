/*
 * Lists weather favourites in a selectable recycler list wrapped in a swipe-to-refresh layout.
 * Tapping an item that has an object id opens the weather details pager for it. The edit menu item
 * starts an action mode that switches the list into selection mode and offers delete, select all
 * and deselect all. The host context is the listener: it is bound in onAttach, cleared in
 * onDetach, and receives delete and refresh requests.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.mirorix.activities.WeatherDetailsPagerActivity;
import de.mirorix.adapters.SelectableAdapter;
import de.mirorix.adapters.WeatherFavoriteAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ViewUtils;
import de.mirorix.objects.WeatherFavorite;

import java.util.Set;

public class WeatherFavoritesFragment extends RecyclerListFragment<WeatherFavorite> implements
    SwipeRefreshLayout.OnRefreshListener, ActionMode.Callback {

  private SwipeRefreshLayout swipeRefresh;
  private boolean refreshEnabled;
  private WeatherFavoritesListener listener;

  @Override
  protected SelectableAdapter<WeatherFavorite> createAdapter(Context context) {
    return new WeatherFavoriteAdapter(context);
  }

  @Override
  public void onItemClick(WeatherFavorite item) {
    super.onItemClick(item);

    // Items without an object id still get the base click handling but open nothing.
    if (item.hasObjectId()) {
      Intent intent = new Intent(getActivity(), WeatherDetailsPagerActivity.class);
      intent.putExtra("OBJECT_ID", item.getObjectId());
      intent.putExtra("TITLE", item.getTitle());
      startActivity(intent);
    }
  }

  /**
   * May be called before the view exists. The flag is then applied when onCreateView builds the
   * refresh layout.
   */
  public void setRefreshEnabled(boolean refreshEnabled) {
    this.refreshEnabled = refreshEnabled;
    if (swipeRefresh != null) {
      swipeRefresh.setEnabled(this.refreshEnabled);
    }
  }

  @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    int itemId = item.getItemId();
    // Delete needs an attached listener. It sends the selected items and closes the mode only
    // while there is a selection; otherwise it shows a toast.
    if (itemId == R.id.detaillisttabactivity_actionmode_delete) {
      if (listener != null) {
        if (hasSelection()) {
          Set<WeatherFavorite> items = getSelectedItems();
          if (listener != null) {
            listener.onDeleteRequested(items);
          }
          // The mode finishes only after the listener has received the items. Finishing runs
          // onDestroyActionMode, which leaves selection mode.
          mode.finish();
        } else {
          Toast.makeText(getActivity(), R.string.Sie_haben_keine_Auswahl_getroffen_,
              Toast.LENGTH_SHORT).show();
        }
      }
      // Delete counts as handled even when no listener is attached and nothing happens.
      return true;
    }
    // Select all and deselect all map to selectAll(true) and selectAll(false).
    if (itemId == R.id.detaillisttabactivity_actionmode_select_all) {
      selectAll(true);
      return true;
    }
    if (itemId == R.id.detaillisttabactivity_actionmode_deselect_all) {
      selectAll(false);
      return true;
    }
    // Any other item is reported as unhandled.
    return false;
  }

  @Override public void onAttach(Context activity) {
    super.onAttach(activity);
    try {
      // The host must implement WeatherFavoritesListener. Otherwise attachment fails with a
      // ClassCastException that names the host.
      listener = (WeatherFavoritesListener) activity;
    } catch (ClassCastException ex) {
      throw new ClassCastException(
          activity.toString() + " must implement IWeatherFavoritesListFragmentListener");
    }
  }

  @Override public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setHasOptionsMenu(true);
    // Refresh is reset to disabled on every creation, so setRefreshEnabled must be called after
    // onCreate for enabling to last.
    refreshEnabled = false;
  }

  @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    // setSelectionMode(true) marks the action mode as active, and onDestroyActionMode resets it.
    WeatherFavoritesFragment.this.setSelectionMode(true);
    mode.getMenuInflater().inflate(R.menu.detaillisttabactivity_actionmode_menu, menu);
    // The four items this list does not support are dropped from the shared action-mode menu.
    menu.removeItem(R.id.detaillisttabactivity_actionmode_download);
    menu.removeItem(R.id.detaillisttabactivity_actionmode_copy);
    menu.removeItem(R.id.detaillisttabactivity_actionmode_move);
    menu.removeItem(R.id.detaillisttabactivity_actionmode_remove);
    MenuItem selectAll = menu.findItem(R.id.detaillisttabactivity_actionmode_select_all);
    // Select all and deselect all stay in the overflow rather than showing as action buttons.
    selectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    MenuItem deselectAll = menu.findItem(R.id.detaillisttabactivity_actionmode_deselect_all);
    deselectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    return true;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.edit_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    View content = super.onCreateView(inflater, container, bundle);
    // The refresh layout, not the list content, becomes the root view. It takes the stored flag so
    // that an earlier setRefreshEnabled call takes effect.
    swipeRefresh = ViewUtils.wrapInRefreshLayout(content, container, this);
    swipeRefresh.setEnabled(refreshEnabled);
    swipeRefresh.setOnRefreshListener(this);
    return swipeRefresh;
  }

  @Override public void onDestroyActionMode(ActionMode mode) {
    WeatherFavoritesFragment.this.setSelectionMode(false);
  }

  @Override public void onDetach() {
    listener = null;
    super.onDetach();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.edit_menu_item) {
      // This fragment is passed as the action-mode callback, so the action-mode methods here drive
      // the mode.
      startActionMode(WeatherFavoritesFragment.this, 0);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    MenuItem selectAll = menu.findItem(R.id.detaillisttabactivity_actionmode_select_all);
    // Select all is hidden while all are selected, and deselect all shows only with a selection.
    selectAll.setVisible(!WeatherFavoritesFragment.this.allSelected());
    MenuItem deselectAll = menu.findItem(R.id.detaillisttabactivity_actionmode_deselect_all);
    deselectAll.setVisible(hasSelection());
    return false;
  }

  @Override public void onPrepareOptionsMenu(Menu menu) {
    // Edit is shown only with two or more items, so a list of one item hides it.
    menu.findItem(R.id.edit_menu_item).setVisible(getItemCount() > 1);
    super.onPrepareOptionsMenu(menu);
  }

  @Override public void onRefresh() {
    // The spinner stops at once and the listener does the reloading. Without a listener, a swipe
    // does nothing.
    swipeRefresh.setRefreshing(false);
    if (listener != null) {
      listener.onRefreshRequested();
    }
  }

  @Override
  protected int getFooterTextResId() {
    return R.string.powered_by_MetGIS;
  }
}
