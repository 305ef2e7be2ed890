/*
 * Shows a selectable list of tours and points of interest for one tab and lets the user save,
 * copy, move, remove or delete a selection through a contextual action mode. Fragment arguments
 * choose the adapter's sort option and filter sections and decide which action-mode entries
 * appear. List updates from the TourListView interface are wrapped in small Runnables and handed
 * to runIfActive. Dialog listener classes receive the confirmations and call back into copyItems,
 * moveItems, downloadItems and deleteItems. Heavier work runs off the UI thread through
 * AsyncRunner or a pooled task while the host DetailListTabActivity shows its loading state.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.drasator.common.AsyncRunner;

import de.mirorix.activities.BaseDetailListActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.SkiresortActivity;
import de.mirorix.adapters.BaseSelectableAdapter;
import de.mirorix.adapters.PoiCategory;
import de.mirorix.adapters.TourOrPoiAdapter;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.ResultCallback;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.InflatedView;
import de.mirorix.navigation.CommunityMenuLink;
import de.mirorix.objects.Category;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.tools.GameNavigation;
import de.mirorix.tracing.TeaserScrollListener;
import de.mirorix.tracking.TrackingUtil;
import de.mirorix.util.DebugLog;
import de.mirorix.util.TextHelper;
import de.mirorix.views.TitleCallback;
import de.mirorix.views.TitleInputDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DetailListFragment extends ChildFragmentHost<TourOrPoi> implements ActionMode.Callback, TourListView {

    /**
     * Action permissions are read from the arguments in onCreate; with no arguments they all keep
     * their default of false.
     */
    private boolean allowCopy;
    private boolean allowDelete;
    private boolean allowDeleteOffline;
    private boolean allowMove;
    private boolean allowRemove;
    private boolean allowSave;
    /**
     * Created in createAdapter and read directly by the helper Runnables and listeners in this
     * package; onCreate, onResume and the action-mode callbacks all dereference it, so it must be
     * set before they run.
     */
    TourOrPoiAdapter adapter;
    /**
     * Basket shown by this list, from the basket_id argument; moveItems uses it as the source
     * basket and it is passed to buildMenuTree for the copy and move target menus.
     */
    String basketId;
    /**
     * Set in onCreateView; onActivityCreated attaches the refresh listener to it, RefreshListener
     * disables it while a reload runs and RefreshCallback re-enables it.
     */
    SwipeRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * The returned callback calls deleteItems with this same list on success and shows an error on
     * the given activity on failure.
     */
    ResultCallback createDeleteCallback(final DetailListTabActivity activity, final List<TourOrPoi> list) {
        return new DeleteCallback(this, list, activity);
    }

    /**
     * Adds the items to the target basket, then closes the action mode, which also ends selection
     * through onDestroyActionMode, and marks the calling activity's result for refresh.
     */
    final void copyItems(final ActionMode mode, List<TourOrPoi> list, String basket) {
        BasketHelper.addToBasket(getActivity(), list, basket);
        mode.finish();
        ActivityResults.setRefreshResultIfCalled(getActivity());
    }

    /**
     * The listener receives the entered title; the copy and move create-callbacks then look up the
     * basket under that title.
     */
    void showNewListDialog(final TitleCallback listener) {
        TitleInputDialog.create(getActivity(), listener).setTitle(R.string.Neue_Liste).setSaveButtonText(R.string.Erstellen).show();
    }

    /**
     * The host must be a DetailListTabActivity, because the cast throws otherwise. Loading is
     * switched on before ShareListRunnable starts in the background with the list.
     * RemoveConfirmListener calls this after a positive answer.
     */
    void downloadItems(final List<TourOrPoi> list) {
        final DetailListTabActivity detailListTabActivity = (DetailListTabActivity) getActivity();
        detailListTabActivity.setLoading(true);
        AsyncRunner.runBackground(new ShareListRunnable(this, detailListTabActivity, list));
    }

    /**
     * Items are taken out of the host's object container only when moveToBasket reports success;
     * the action mode is finished and the refresh result is set in either case.
     */
    final void moveItems(final ActionMode mode, List<TourOrPoi> list, String basket) {
        if (BasketHelper.moveToBasket(getActivity(), list, basketId, basket)) {
            ((BaseDetailListActivity) getActivity()).getObjectContainer().removeAll(list);
        }
        mode.finish();
        ActivityResults.setRefreshResultIfCalled(getActivity());
    }

    /**
     * Without stored community credentials, a list holding any CONDITION or TOUR starts the login
     * screen with request 4373 and deletes nothing yet; onActivityResult picks the selection up
     * again. Example: [POI, TOUR] while logged out starts login, while [POI] goes straight to the
     * background runnable.
     */
    void deleteOfflineItems(final List<TourOrPoi> list) {
        boolean showCondition = false;
        if (!Services.getCommunityPreferences().hasCredentials()) {
            // synchronized conditions and tours can only be deleted after logging in
            for (final TourOrPoi tourOrPoi : list) {
                if (tourOrPoi.is(OoiType.CONDITION) || tourOrPoi.is(OoiType.TOUR)) {
                    showCondition = true;
                    break;
                }
            }
            if (showCondition) {
                startActivityForResult(CommunityMenuLink.createActivityIntent(getActivity()), 4373);
            }
        }
        // Reached when credentials exist or when no CONDITION or TOUR was found; loading is
        // switched on before OpenListRunnable starts in the background.
        if (!showCondition) {
            final DetailListTabActivity detailListTabActivity = (DetailListTabActivity) getActivity();
            detailListTabActivity.setLoading(true);
            AsyncRunner.runBackground(new OpenListRunnable(this, detailListTabActivity, list));
        }
    }

    /**
     * Called directly by the delete entry when allowDelete is false, and by DeleteCallback on
     * success. It shows loading and starts RemoveOfflineEntriesTask on the pool with the deleting
     * text and the list; the activity is passed twice.
     */
    final void deleteItems(final List<TourOrPoi> list) {
        final DetailListTabActivity detailListTabActivity = (DetailListTabActivity) getActivity();
        detailListTabActivity.setLoading(true);
        new RemoveOfflineEntriesTask(this, detailListTabActivity, R.string._Wird_geloescht___, false, list, detailListTabActivity).runOnPool(new Void[0]);
    }

    /**
     * True only when arguments exist and carry snowreport set to true.
     */
    private boolean isSnowReport() {
        return (getArguments() != null) && getArguments().getBoolean("snowreport", false);
    }

    @Override
    protected BaseSelectableAdapter<TourOrPoi> createAdapter(final Context context) {
        // The tab type argument must name a TourSortOption constant, because valueOf throws for a
        // null or unknown name; TEMPORARY is used only when there are no arguments at all.
        final TourSortOption sortOption = TourSortOption.valueOf((getArguments() != null) ? getArguments().getString("IDetailListFragment-tabtype") : TourSortOption.TEMPORARY.name());
        adapter = new TourOrPoiAdapter(getActivity(), sortOption, isSnowReport(), getArguments().getBoolean("enable_long_titles", false));
        DebugLog.error(getClass(), "onCreate(): create list adapter for " + sortOption.name());
        return adapter;
    }

    @Override
    public void clearItems() {
        // The clear is handed to runIfActive as AdapterReloadRunnable instead of running directly.
        runIfActive(new AdapterReloadRunnable(this));
    }

    @Override
    public void onItemClick(final TourOrPoi tourOrPoi) {
        super.onItemClick(tourOrPoi);
        // A TRACK with a location and no icon first asks whether to finish the recording. Other
        // tracks open tracking or details directly.
        switch (tourOrPoi.getType()) {
            case TRACK:
                if (tourOrPoi.hasGeolocation() && !TextHelper.isNotBlank(tourOrPoi.getIconName())) {
                    // Request code 1; TrackConfirmListener decides between the tracking menu and
                    // the normal tracking-or-details path.
                    AlertDialogFragment.builder().setTitle(R.string.Aufzeichnung_abschliessen).setMessage(R.string.Noch_keine_Tour_Aktivitaet_eingegeben_).setPositiveButton(R.string.Ja).setNegativeButton(R.string.Nein).build().setListener(new TrackConfirmListener(this, tourOrPoi)).showForHost(1, this);
                    // Returning here keeps the click from also opening tracking or details before
                    // the user answers.
                    return;
                }
                TrackingUtil.openTrackingOrDetails(getActivity(), tourOrPoi);
                return;
            // Comments open the details of the object they relate to, not the comment itself.
            case COMMENT:
                DetailsTabActivity.open(getActivity(), tourOrPoi.getComment().getRelatedOoi());
                return;
            // GEOGAME items are cast to GeoGame and opened as a game.
            case GEOGAME:
                GameNavigation.openGame(getBaseActivity(), (GeoGame) tourOrPoi);
                return;
            // Every other type opens its own details screen.
            default:
                DetailsTabActivity.open(getActivity(), tourOrPoi);
        }
    }

    @Override
    public void setItems(final Collection<? extends TourOrPoi> list) {
        // The collection is copied before it is queued, so later changes to the caller's
        // collection do not reach ItemsSetRunnable, which replaces the adapter contents.
        final List<TourOrPoi> list2 = new ArrayList<TourOrPoi>(list);
        runIfActive(new ItemsSetRunnable(this, list2));
    }

    @Override
    public void setItemsAndSelect(final Collection<? extends TourOrPoi> list, final TourOrPoi tourOrPoi) {
        // The single item is wrapped in a list and passed as the second collection to
        // addItemsAndHighlights.
        final List<TourOrPoi> list2 = new ArrayList<TourOrPoi>();
        list2.add(tourOrPoi);
        addItemsAndHighlights(list, list2);
    }

    @Override
    public void setItemsAndHighlights(Collection<? extends TourOrPoi> list, Collection<? extends TourOrPoi> list2) {
        int top = 0;
        TourOrPoi tourOrPoi = null;
        // The position is read only while resumed, with a list view and a non-empty adapter;
        // otherwise the item stays null and ScrollRestorer leaves the scroll alone.
        if (isResumed() && getListView() != null && adapter.getCount() > 0) {
            try {
                tourOrPoi = (TourOrPoi) adapter.getItem(getListView().getFirstVisiblePosition());
                final View child = getListView().getChildAt(0);
                if (child != null) {
                    top = child.getTop();
                }

            } catch (Exception e) {
                // Any failure while reading the position is printed and ignored, keeping a null
                // item and offset 0.
                e.printStackTrace();
            }
        }
        runIfActive(new AdapterSetRunnable(this, list2));
        if (isResumed() && getListView() != null) {
            // Posting defers the restore to a later pass of the UI thread instead of running it
            // now.
            getListView().post(new ScrollRestorer(this, tourOrPoi, top));
        }
    }

    @Override
    public void showCategories(final List<Category> list, final TreeType type) {
    }

    @Override
    public void showEmptyState() {
        // Pull-to-refresh is re-enabled only when the allow_refresh_elements argument is true;
        // nothing else on screen changes.
        if (getArguments() != null) {
            if (getArguments().getBoolean("allow_refresh_elements")) {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void addItems(final Collection<? extends TourOrPoi> list) {
        // The container passes its whole element set here when a search result is cleared, so
        // the list is restored to it.
        setItems(list);
    }

    @Override
    public void addItemsAndHighlights(final Collection<? extends TourOrPoi> list, final Collection<? extends TourOrPoi> list2) {
        // ItemsAppendRunnable passes the second collection to adapter.removeItems; the first
        // argument is not read here.
        runIfActive(new ItemsAppendRunnable(this, list2));
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
        // Stays false for an empty selection or an unknown entry, and is set to true for each
        // entry handled below.
        boolean b2 = false;
        if (menuItem.getItemId() == R.id.detaillisttabactivity_actionmode_select_all) {
            // Select-all and deselect-all work even with nothing selected; every other entry first
            // copies the current selection.
            adapter.selectAll(true);
            b2 = true;
        } else if (menuItem.getItemId() == R.id.detaillisttabactivity_actionmode_deselect_all) {
            adapter.selectAll(false);
            b2 = true;
        } else {
            final List<TourOrPoi> list = new ArrayList<TourOrPoi>(adapter.getSelectedItems());
            if (list.size() == 0) {
                // An empty selection only shows a toast and leaves the action mode open.
                Toast.makeText(getActivity(), R.string.Sie_haben_keine_Auswahl_getroffen_, Toast.LENGTH_SHORT).show();
            } else if (menuItem.getItemId() == R.id.detaillisttabactivity_actionmode_download) {
                ((DetailListTabActivity) getActivity()).setSelectedItems(list);
                actionMode.finish();
                b2 = true;
            } else if (menuItem.getItemId() == R.id.detaillisttabactivity_actionmode_copy) {
                // Copy and move show the basket menu tree; CopyResultListener or
                // MoveResultListener receive the choice and finish the mode through copyItems or
                // moveItems.
                showDialogWithListener(AlertDialogFragment.builder().setTitle(R.string.Kopieren_nach).setCancelable(true).setMenuTree(BasketHelper.buildMenuTree(getActivity(), basketId)).setNegativeButton(R.string.Abbrechen), new CopyResultListener(this, actionMode, list));
                b2 = true;
            } else if (menuItem.getItemId() == R.id.detaillisttabactivity_actionmode_move) {
                showDialogWithListener(AlertDialogFragment.builder().setTitle(R.string.Verschieben_nach).setCancelable(true).setMenuTree(BasketHelper.buildMenuTree(getActivity(), basketId)).setNegativeButton(R.string.Abbrechen), new MoveResultListener(this, actionMode, list));
                b2 = true;
            } else if (menuItem.getItemId() == R.id.detaillisttabactivity_actionmode_remove) {
                // The wording is plural for more than one item; RemoveConfirmListener acts only on
                // a positive answer.
                showDialogWithListener(AlertDialogFragment.builder().setMessage((list.size() > 1) ? R.string.Sollen_die_Objekte_aus_der_Liste_entfernt_werden_ : R.string.Soll_das_Objekt_aus_der_Liste_entfernt_werden_).setPositiveButton(R.string.Ja).setNegativeButton(R.string.Nein), new RemoveConfirmListener(this, list, actionMode));
                b2 = true;
            } else if (menuItem.getItemId() == R.id.detaillisttabactivity_actionmode_delete) {
                // With allowDelete the user confirms first. When the entry exists only because
                // allowDeleteOffline is set, deletion starts at once and the mode closes.
                if (allowDelete) {
                    showDialogWithListener(AlertDialogFragment.builder().setMessage((list.size() > 1) ? R.string.Delete_Objects_Description : R.string.Delete_Object_Description).setPositiveButton(R.string.Ja).setNegativeButton(R.string.Nein), new DeleteConfirmListener(this, list, actionMode));
                } else {
                    deleteItems(list);
                    actionMode.finish();
                }
                b2 = true;
            } else {
                // Unknown entries close the mode but report the click as not handled.
                actionMode.finish();
            }
        }
        return b2;
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        listView = getListView();
        final int color = ContextCompat.getColor(getContext(), android.R.color.white);
        listView.setBackgroundColor(color);
        listView.setCacheColorHint(color);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(ScrollListeners.createScrollListener(AppConfig2.isTracingEnabled() ? new TeaserScrollListener(adapter) : null));
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        DebugLog.error(getClass(), "OnActivityCreated");
    }

    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        // Only the login started by deleteOfflineItems is handled; any other request code is
        // ignored.
        if (n == 4373) {
            // The selection is read again from the adapter, so it reflects what is selected when
            // the login screen returns.
            final List<TourOrPoi> list = new ArrayList<TourOrPoi>(adapter.getSelectedItems());
            if (ActivityResults.isResultOk(n2)) {
                // On an OK result the whole selection goes back through deleteOfflineItems, which
                // checks credentials again.
                deleteOfflineItems(list);
            } else {
                // Otherwise CONDITION and TOUR items are dropped and the rest deleted, with a
                // toast asking to log in. Example: [TOUR, POI, POI] with login cancelled deletes
                // the two POIs.
                final List<TourOrPoi> list2 = new ArrayList<TourOrPoi>();
                for (final TourOrPoi tourOrPoi : list) {
                    if (!tourOrPoi.is(OoiType.CONDITION) && !tourOrPoi.is(OoiType.TOUR)) {
                        list2.add(tourOrPoi);
                    }
                }
                deleteOfflineItems(list2);
                AsyncRunner.showToast(getActivity(), R.string.Zum_Loeschen_synchronisierter_Inhalte_bitte_einloggen_);
            }
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Each true display flag adds its group of PoiCategory filters to the adapter, and several
        // flags can be combined; these calls need the adapter to exist already.
        if (getArguments() != null) {
            if (getArguments().getBoolean("display_memo_sections", false)) {
                adapter.addFilter(PoiCategory.MY_TRACKS);
                adapter.addFilter(PoiCategory.MY_PLANNED_TOURS);
                adapter.addFilter(PoiCategory.TOURS);
                adapter.addFilter(PoiCategory.GEOGAMES);
                adapter.addFilter(PoiCategory.POIS);
                adapter.addFilter(PoiCategory.HUTS);
                adapter.addFilter(PoiCategory.LODGINGS);
                adapter.addFilter(PoiCategory.SKIRESORTS);
                adapter.addFilter(PoiCategory.OFFERS);
                adapter.addFilter(PoiCategory.CONDITIONS);
            }
            if (getArguments().getBoolean("display_own_tours_sections", false)) {
                adapter.addFilter(PoiCategory.MY_TRACKS);
                adapter.addFilter(PoiCategory.MY_PLANNED_TOURS);
                adapter.addFilter(PoiCategory.MY_TOURS);
            }
            if (this.getArguments().getBoolean("display_collector_sections", false)) {
                adapter.addFilter(PoiCategory.COLLECTED);
                adapter.addFilter(PoiCategory.NEARBY);
                adapter.addFilter(PoiCategory.REMAINING);
            }
            allowSave = getArguments().getBoolean("allow_save_elements", false);
            allowCopy = getArguments().getBoolean("allow_copy_elements", false);
            allowMove = getArguments().getBoolean("allow_move_elements", false);
            allowRemove = getArguments().getBoolean("allow_remove_elements", false);
            allowDelete = getArguments().getBoolean("allow_delete_elements", false);
            allowDeleteOffline = getArguments().getBoolean("allow_delete_offline_elements", false);
            basketId = getArguments().getString("basket_id");
        }
        // Enables the options menu so onCreateOptionsMenu and onPrepareOptionsMenu get called.
        setHasOptionsMenu(true);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
        // Selection mode starts with the action mode; onDestroyActionMode turns it off again.
        adapter.setSelectionMode(true);
        actionMode.getMenuInflater().inflate(R.menu.detaillisttabactivity_actionmode_menu, menu);
        if (!allowSave) {
            menu.removeItem(R.id.detaillisttabactivity_actionmode_download);
        }
        if (!allowCopy) {
            menu.removeItem(R.id.detaillisttabactivity_actionmode_copy);
        }
        if (!allowMove) {
            menu.removeItem(R.id.detaillisttabactivity_actionmode_move);
        }
        if (!allowRemove) {
            menu.removeItem(R.id.detaillisttabactivity_actionmode_remove);
        }
        // Delete stays when either delete permission is set; onActionItemClicked then chooses
        // between confirmation and immediate deletion.
        if (!allowDelete && !allowDeleteOffline) {
            menu.removeItem(R.id.detaillisttabactivity_actionmode_delete);
        }
        // Select-all and deselect-all are kept out of the action bar and shown only in the
        // overflow.
        menu.findItem(R.id.detaillisttabactivity_actionmode_select_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.detaillisttabactivity_actionmode_deselect_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.detaillistfragment_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final InflatedView viewWithInflater = InflatedView.inflateWithInflater(R.layout.listfragment_layout, layoutInflater, viewGroup);
        refreshLayout = (SwipeRefreshLayout) viewWithInflater.findView(R.id.swipe_refresh_layout);
        // Pull-to-refresh starts enabled only when the allow_refresh_elements argument is true.
        refreshLayout.setEnabled(getArguments() != null && getArguments().getBoolean("allow_refresh_elements"));
        return viewWithInflater.getView();
    }

    @Override
    public void onDestroy() {
        DebugLog.error(getClass(), "OnDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyActionMode(final ActionMode actionMode) {
        // Runs whenever the action mode ends, including the finish() calls after save, copy, move,
        // remove and delete.
        adapter.setSelectionMode(false);
    }

    @Override
    public void onDestroyView() {
        DebugLog.error(getClass(), "OnDestroyView");
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b = true;
        if (menuItem.getItemId() == R.id.detaillistfragment_menu_edit) {
            // Edit starts the selection action mode with this fragment as its callback.
            getBaseActivity().startSupportActionMode(this);
        } else if (menuItem.getItemId() == R.id.detaillistfragment_menu_country) {
            // The country entry opens the resort screen in snow report mode and finishes the
            // current activity, so the new screen replaces it.
            final Intent intent = new Intent(this.getActivity(), SkiresortActivity.class);
            intent.putExtra("headerText", this.getString(R.string.Schneebericht));
            intent.putExtra("snowreport", true);
            startActivity(intent);
            getActivity().finish();
        } else {
            b = super.onOptionsItemSelected(menuItem);
        }
        return b;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
        // Select-all shows only while something is unselected, and deselect-all only while
        // something is selected.
        menu.findItem(R.id.detaillisttabactivity_actionmode_select_all).setVisible(!adapter.areAllSelected());
        menu.findItem(R.id.detaillisttabactivity_actionmode_deselect_all).setVisible(adapter.hasSelection());
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Edit is visible only with at least one item, outside snow report mode and with any
        // action permitted; the country entry appears only in snow report mode.
        menu.findItem(R.id.detaillistfragment_menu_edit).setVisible(adapter.countItems() > 0 && !isSnowReport() && (allowCopy || allowMove || allowDelete || allowDeleteOffline || allowRemove || allowSave));
        menu.findItem(R.id.detaillistfragment_menu_country).setVisible(isSnowReport());
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        // getArguments must not be null here. The reset flag is removed after use, so only the
        // first resume after it is set jumps back to the top.
        if (getArguments().getBoolean("IDetailListFragment-resetListPosition", false)) {
            getArguments().remove("IDetailListFragment-resetListPosition");
            listView.setSelection(0);
        }
        DebugLog.error(getClass(), "OnResume");
    }


}
