/*
 * Shows a list of tours and points in tabs, one tab per sort order or view, built from either a
 * deep-link URI or intent extras. onCreate turns the input into a TourSearch request and a set of
 * allow flags, then calls init, buildTabs (only on a fresh start) and load. buildTabs copies those
 * flags into each tab's argument Bundle, so they must be set before it runs. Personal baskets add
 * a community sync flow (confirmSync, startSyncCheck, startSync, with answers routed through
 * onDialogAction), and the shared pendingSync flag makes onResume or updatePendingSync reload the
 * list after a sync. Items chosen for offline saving are handed out through the OoiSource methods.
 */
package de.mirorix.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.api.TourDataManager;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.bundles.MenuTree;
import de.mirorix.bundles.ObjectListSource;
import de.mirorix.bundles.TourSearch;
import de.mirorix.community.ConditionActivity;
import de.mirorix.launcher.DateRangeFilter;
import de.mirorix.fragments.AlertDialogBuilder;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.fragments.ArFragment;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.TourListView;
import de.mirorix.fragments.TourSortOption;
import de.mirorix.fragments.TrackingListener;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.navigation.CommunityMenuLink;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.routing.RoutingLauncher;
import de.mirorix.saveoffline.OoiSource;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.sync.SyncIndicator;
import de.mirorix.sync.SyncManager;
import de.mirorix.ui.FragmentTab;
import de.mirorix.ui.TabSelectionListener;
import de.mirorix.tracking.TrackingUtil;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;
import de.mirorix.util.SortConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Displays a list of OOIs in multiple tabs, one per sort order or view.
 */
public class DetailListTabActivity extends BaseDetailListActivity implements TrackingListener, TabSelectionListener, OoiSource {
	/**
	 * Request codes for started activities: REQUEST_EDIT and REQUEST_SELECT_TRACKNAME trigger
	 * load() on an OK result, REQUEST_BIG_PIC triggers reload() on a refresh result, and
	 * REQUEST_GPX_SELECT starts the track save task.
	 */
	private static final int REQUEST_BIG_PIC = 433;
    private static final int REQUEST_EDIT = 432;
    private static final int REQUEST_SELECT_TRACKNAME = 435;
    private static final int REQUEST_GPX_SELECT = 2;
    private static final int REQUEST_COMMUNITY_SIGN_IN = 17;
    /**
     * Dialog request codes, answered in onDialogAction.
     */
    private static final int DIALOG_NO_WIFI_FOR_SYNC = 30;
    private static final int DIALOG_REMINDER_GPX_ICON = 31;
    /**
     * Modes read from the "ACTIVITY_MODE" extra, with CATEGORY as the default; the mode picks the
     * request source, the allow flags and which menu items are visible.
     */
    private static final int ACTIVITY_MODE_CATEGORY = 10;
    private static final int ACTIVITY_MODE_FAVORITES = 12;
    private static final int ACTIVITY_MODE_GPX_TRACKS = 13;
    private static final int ACTIVITY_MODE_OBJECTID_LIST = 14;
    private static final int ACTIVITY_MODE_SAVED_OFFLINE = 15;
    /**
     * Held so that a tab change can finish it and so that updatePendingSync can hold back a reload
     * while items are being edited.
     */
    private ActionMode actionMode;
    private int activityMode;
    /**
     * These flags default to false and are set only in onCreate; buildTabs copies them into each
     * tab's arguments, and allowRefresh is pushed again in reloadList and onTabChanged.
     */
    private boolean allowMove;
    private boolean allowCopy;
    private boolean allowRemove;
    private boolean allowDelete;
    private boolean allowRefresh;
    /**
     * True only for the OWNTOURS, MYCOMMENTS and MYCONDITIONS baskets; it enables the sync view,
     * the sync menu item and the pending-sync reload in onResume.
     */
    private boolean isPersonalBasket;
    TourDataManager apiStore;
    ApiCache apiClient;
    /**
     * Taken from the "basket_id" extra, or forced to MYTRACKS in GPX mode; it stays null when the
     * screen is opened from a URI.
     */
    String basketId;

    /**
     * Set by reloadList and never cleared here; onTabChanged lets a tab refresh only when both
     * this and allowRefresh are true.
     */
    private boolean needsRefresh;

    /**
     * Created only when AdMob is included, otherwise null, which is why onDestroy checks both ad
     * fields.
     */
    AdView adView;
    LinearLayout adViewLayout;
    /* controller for sync state */
    private SyncIndicator syncController;
    /* flag to update personal lists after sync */
    private boolean pendingSync = false;

    /**
     * Supplies the layout that the base activity inflates.
     */
    @Override
    protected int getLayoutResId() {
		return R.layout.detaillist_tabactivity;
	}

    /**
     * Marks the list for refresh, passes the refresh permission to the visible tab, empties a
     * TourListView by giving it empty item and highlight lists, and then lets updateEmptyState
     * decide what to show. It does not fetch data itself.
     */
    public void reloadList() {
        needsRefresh = true;

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment.getArguments() != null) {
            currentFragment.getArguments().putBoolean("allow_refresh_elements", allowRefresh);
        }

        if (currentFragment != null && currentFragment instanceof TourListView) {
            TourListView listView = (TourListView) currentFragment;
            listView.setItemsAndHighlights(new ArrayList<TourOrPoi>(), new ArrayList<TourOrPoi>());

            listView.showEmptyState();
        }
        updateEmptyState();
    }

    /**
     * Builds a two-level MenuTree for the date filter: a root with id -2, one group node with id
     * 0, and one checkable child per DateRangeFilter whose id is that filter's day count. Only the
     * child equal to the current filter starts checked. OrderSelectionListener handles the choice,
     * and the method returns true so it can answer a menu click.
     */
    public boolean showFilterMenu() {
        DateRangeFilter currentFilter = getCurrentBundle().getDateRangeFilter();

        MenuTree menuTree = new MenuTree(null, -2);

        MenuTree rangeNode = new MenuTree(getString(R.string.Zeitraum), 0);
        menuTree.addChild(rangeNode);

        for (DateRangeFilter filter : DateRangeFilter.values()) {
            MenuTree node = new MenuTree(getString(filter.getLabelRes()), filter.getDays());
            node.setCheckable(true);
            node.setChecked(filter.equals(currentFilter));
            rangeNode.addChild(node);
        }

        AlertDialogBuilder dialogFragment = AlertDialogFragment.builder()
                .setPositiveButtonId(R.string.Filter_anwenden)
                .setMenuTree(menuTree)
                .setCancelable(true);

        showDialogWithListener(dialogFragment, new OrderSelectionListener(this));
        return true;
    }

    /**
     * Handles the two dialog codes owned by this screen and passes every other code to the base
     * class; returning true marks the dialog as handled.
     */
    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent data) {
        boolean positive;
        switch (requestCode) {
            case DIALOG_NO_WIFI_FOR_SYNC:
                // The answer is always stored, so "no" also turns mobile sync off for later
                // checks; "yes" goes straight to startSync without repeating the network check.
                positive = action == DialogAction.POSITIVE;
                Services.getCommunityPreferences().setAllowMobileSync(positive);
                if (positive) {
                    // continue with sync
                    startSync();
                }
                break;
            case DIALOG_REMINDER_GPX_ICON:
                // Only a positive answer continues. A ticked checkbox means "don't show again", so
                // the stored value is its negation.
                switch (action) {
                    case POSITIVE:
                        startSyncCheck();
                        boolean noDisplay = ItemSelectionIntents.getCheckboxResult(data);
                        Services.getCommunityPreferences().setShowSyncTracksHint(!noDisplay);
                        break;
                    default:
                        break;
                }

                break;
            default:
                return super.onDialogAction(requestCode, action, data);
        }
        return true;
    }

    /**
     * Calls super first, then reacts only to this screen's own request codes; other results are
     * left to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == DetailListTabActivity.REQUEST_EDIT || requestCode == REQUEST_SELECT_TRACKNAME) {
            if (ActivityResults.isResultOk(resultCode)) {
                DebugLog.info(getClass(), "forced refreshing data after new object created");

                load();
            }
        } else if (requestCode == DetailListTabActivity.REQUEST_BIG_PIC) {
            if (ActivityResults.isRefreshResult(resultCode, intent)) {
                DebugLog.info(getClass(), "forced refreshing data after details view closed");
                reload();
            }
        } else if (requestCode == REQUEST_GPX_SELECT && resultCode == Activity.RESULT_OK) {
            MenuTree menuNode = intent.getParcelableExtra("menu_tree");
            Ooi ooi = intent.getParcelableExtra("ooi");
            if (ooi != null && menuNode != null) {
                new GpxTrackSaveTask(this).attachProgressCallback(new GpxTrackSaveCallback(this)).execute(ooi, menuNode);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fills a TourSearch and the allow flags from the launch data, restores the date filter,
        // sets up the ad and then starts loading.
        super.onCreate(savedInstanceState);

        // get services
        apiStore = TourDataManager.getInstance(this);
        apiClient = ApiCache.getInstance(this);

        // get the bundle
        TourSearch searchRequest = new TourSearch();
        String title = null;
        // URI launches and extra-based launches are mutually exclusive; extras such as "basket_id"
        // and "categoryIds" are read only when the intent carries no data URI.
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            String host = data.getHost();
            if (host != null) {
                // Any exception while parsing, for example an unknown tree type from valueOf, is
                // printed and swallowed, leaving the request partly filled and the title possibly
                // null.
                try {
                    List<String> segments = data.getPathSegments();
                    // Category links need two path segments: segments "tour" and "12" give
                    // TreeType TOUR (uppercased with the German locale) and category ids "12".
                    if (host.equals("category") && segments != null && segments.size() >= 2) {
                        activityMode = ACTIVITY_MODE_CATEGORY;
                        searchRequest.setSource(ObjectListSource.CATEGORY);
                        searchRequest.setTreeType(TreeType.valueOf(segments.get(0).toUpperCase(Locale.GERMAN)));
                        searchRequest.setCategoryIds(segments.get(1));

                        title = getString(R.string.app_name);

                        allowRefresh = true;
                        allowCopy = true;
                    } else if ((host.equals("tours") || host.equals("pois") || host.equals("skiresorts") || host.equals("oois")) && segments != null && segments.size() >= 1) {
                        activityMode = ACTIVITY_MODE_OBJECTID_LIST;
                        searchRequest.setSource(ObjectListSource.OBJECT_ID_LIST);

                        allowCopy = true;

                        switch (host) {
                            case "tours":
                                title = getString(R.string.Touren);
                                break;
                            case "pois":
                                title = getString(R.string.POIs);
                                break;
                            case "skiresorts":
                                title = getString(R.string.Skigebiete);
                                break;
                            case "oois":
                                title = getString(R.string.app_name);
                                break;
                        }

                        // remove all whitespaces
                        String oids = segments.get(0).replace(" ", "");

                        searchRequest.setExternalObjectIds(oids);
                        String sort = data.getQueryParameter("sort");
                        if (sort != null) {
                            // The sort parameter is stored as the "startTabKey" extra, which
                            // buildTabs later reads to pick the first tab.
                            getIntent().putExtra("startTabKey", sort);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            title = getIntent().getStringExtra("headerText");
            basketId = getIntent().getStringExtra("basket_id");

            // Mode flags below are independent ifs, but each matches only one mode value.
            activityMode = getIntent().getIntExtra("ACTIVITY_MODE", ACTIVITY_MODE_CATEGORY);

            if (activityMode == ACTIVITY_MODE_CATEGORY) {
                searchRequest.setSource(ObjectListSource.CATEGORY);

                allowRefresh = true;
                allowCopy = true;
            }

            if (activityMode == ACTIVITY_MODE_FAVORITES) {
                searchRequest.setSource(ObjectListSource.FAVORITES);

                // For example, OWNTOURS is personal, so move and remove are off while copy and
                // delete are on. MYCOMMENTS turns off copy and delete as well. RECENT is not
                // personal, yet move and remove are still off and copy is on.
                isPersonalBasket = BasketType.OWNTOURS.getId().equals(basketId)
                        || BasketType.MYCOMMENTS.getId().equals(basketId)
                        || BasketType.MYCONDITIONS.getId().equals(basketId);

                allowMove = !isPersonalBasket && !BasketType.RECENT.getId().equals(basketId);
                allowCopy = !BasketType.MYCOMMENTS.getId().equals(basketId) && !BasketType.MYCONDITIONS.getId().equals(basketId);
                allowRemove = !isPersonalBasket && !BasketType.RECENT.getId().equals(basketId);
                allowDelete = BasketType.OWNTOURS.getId().equals(basketId) || BasketType.MYCONDITIONS.getId().equals(basketId);

                if (isPersonalBasket) {
                    initSyncView();
                }
            }

            // basketId is overridden before setBasketId below, so the request targets the MYTRACKS
            // basket.
            if (activityMode == ACTIVITY_MODE_GPX_TRACKS) {
                searchRequest.setSource(ObjectListSource.TRACKS);

                allowDelete = true;

                basketId = BasketType.MYTRACKS.getId();
            }

            if (activityMode == ACTIVITY_MODE_OBJECTID_LIST) {
                // Note: objectIds are passed by "objectIds" param
                // Note: source IDs are passed by "source_ids" param
                searchRequest.setSource(ObjectListSource.OBJECT_ID_LIST);

                allowCopy = true;
            }

            // Saved-offline lists leave every allow flag false; deleting offline copies is enabled
            // in buildTabs from the mode instead.
            if (activityMode == ACTIVITY_MODE_SAVED_OFFLINE) {
                searchRequest.setSource(ObjectListSource.OBJECT_ID_LIST);
            }

            String treeType = getIntent().getStringExtra("treeType");
            if (treeType != null) {
                // The extra must be the exact constant name; unlike the URI path, no case change
                // is applied here.
                searchRequest.setTreeType(TreeType.valueOf(treeType));
            }

            searchRequest.setCategoryIds(getIntent().getStringExtra("categoryIds"));
            searchRequest.setCategoryName(getIntent().getStringExtra("categoryName"));

            searchRequest.setBasketId(basketId);

            searchRequest.setRegionIds(getIntent().getStringArrayExtra("regions"));
            searchRequest.setObjectIds(getIntent().getStringArrayExtra("objectIds"));
            searchRequest.setExternalObjectIds(getIntent().getStringExtra("externalObjectIds"));
            searchRequest.setSourceIds(getIntent().getStringArrayExtra("source_ids"));
        }

        // TWO_WEEKS is the default, replaced by a saved value when present; that value must be a
        // DateRangeFilter constant name.
        searchRequest.setDateRangeFilter(DateRangeFilter.TWO_WEEKS);

        // restore condition filter
        if (savedInstanceState != null) {
            String temp = savedInstanceState.getString("conditionFilterValue");
            if (temp != null) {
                searchRequest.setDateRangeFilter(DateRangeFilter.valueOf(temp));
            }
        }

        if (AppConfig2.isAdmobIncluded()) {
            // The layout is looked up so onDestroy can detach the ad; the view itself is only
            // handed to AdViewAttacher as its listener here.
            adViewLayout = (LinearLayout) findViewById(R.id.detailListAdViewLayout);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_id));
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(new AdViewAttacher(this));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Location and query extras are read for both URI and extra-based launches.
        searchRequest.setLocation(getIntent().getParcelableExtra("useUserLocationAsRegion"));
        searchRequest.setQuery(getIntent().getStringExtra("searchString"));

        // init must come before buildTabs because buildTabs reads getCurrentBundle(). Tabs are not
        // rebuilt on restore because the restored fragments are used.
        init(searchRequest, new LoadProgressListener(this));
        if (savedInstanceState == null) {
            buildTabs();
        }
        // A null title, such as after a failed URI parse, shows as an empty title.
        setToolbarTitle(title == null ? "" : title);
        load();
    }

    /**
     * Both menus are always inflated; onPrepareOptionsMenu decides which items are visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.detaillisttabactivity_menu, menu);
		inflater.inflate(R.menu.sync_menu, menu);
		return true;
	}

    /**
     * Clean up the view / AdMob
     */
    @Override
    public void onDestroy() {
        // The ad is detached from its layout and destroyed before super.onDestroy.
        if (adViewLayout != null && adView != null) {
            adViewLayout.removeView(adView);
            adViewLayout.removeAllViews();
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Search result viewing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A search runs only when the list already has elements. The category comes from the
        // original launch intent's "categoryIds" extra, or else from the first loaded element;
        // with neither, nothing happens. The query is trimmed before being passed to SearchTask.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if (!getObjectContainer().isEmpty()) {
                String category = getIntent().getStringExtra("categoryIds");
                if (category == null) {
                    category = getObjectContainer().first().getCategoryid();
                }

                if (category != null) {
                    final String searchString = intent.getStringExtra(SearchManager.QUERY).trim();
                    SearchTask searchTask = new SearchTask(this, this);
                    searchTask.execute(new String[] {category, searchString});
                }
            }
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

		// While a search result is shown, Home clears the search instead of navigating away.
		if (isHomeItem(item) && getObjectContainer().hasSearchResult()) {
			handled = true;
			clearSearch();
		} else if (item.getItemId() == R.id.detaillisttabactivity_menu_search) {
			handled = true;
			onSearchRequested();
		} else if (item.getItemId() == R.id.detaillisttabactivity_menu_filter) {
			handled = true;
            showFilterMenu();
        } else if (item.getItemId() == R.id.detaillisttabactivity_menu_add) {
			handled = true;
			// In the OWNTOURS basket "add" offers tracks or routes; everywhere else it opens
			// condition editing.
			if (BasketType.OWNTOURS.getId().equals(basketId)) {
				showAddMenu();
			} else {
				openConditionActivity();
			}
		} else if (item.getItemId() == R.id.sync_menu_item) {
            handled = true;
            confirmSync();
        } else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

    /**
     * Stops observing sync state; onResume starts it again for personal baskets.
     */
    @Override
    protected void onPause() {
        if (syncController != null) {
            syncController.stopObserving();
        }
        super.onPause();
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Search shows only in category mode (or an unlisted mode value) and never for condition
		// lists.
		menu.findItem(R.id.detaillisttabactivity_menu_search).setVisible(//
				activityMode != ACTIVITY_MODE_FAVORITES //
				&& activityMode != ACTIVITY_MODE_GPX_TRACKS //
				&& activityMode != ACTIVITY_MODE_OBJECTID_LIST //
				&& activityMode != ACTIVITY_MODE_SAVED_OFFLINE //
				&& getCurrentBundle().getTreeType() != TreeType.CONDITION);
		menu.findItem(R.id.detaillisttabactivity_menu_filter).setVisible(getCurrentBundle().getTreeType() == TreeType.CONDITION);

		// "Add" shows for own tours when a track recorder or tour planner exists, or for condition
		// lists and the MYCONDITIONS basket when conditions can be created.
		final boolean showAddMenu = (BasketType.OWNTOURS.getId().equals(basketId)
                && (AppConfig2.hasTrackRecorder() || AppConfig2.hasTourPlanner()))
                || ((getCurrentBundle().getTreeType() == TreeType.CONDITION || BasketType.MYCONDITIONS.getId().equals(basketId))
                && AppConfig2.canCreateCurrentConditions());
		menu.findItem(R.id.detaillisttabactivity_menu_add).setVisible(showAddMenu);
		menu.findItem(R.id.sync_menu_item).setVisible(isPersonalBasket && AppConfig2.hasCommunity());
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Restores only the date filter; skipping super lets the fragments be recreated instead of
     * restored.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        /*
         * we do not use super.onRestoreInstanceState because we want the fragments being
         * recreated
         */
        if (savedInstanceState != null) {
            String temp = savedInstanceState.getString("conditionFilterValue");
            if (temp != null) {
                getCurrentBundle().setDateRangeFilter(DateRangeFilter.valueOf(temp));
            }
        }
    }

    /**
     * reset after adding new content
     */
    @Override
    protected void onResume() {
        // A sync that finished while the screen was away is applied here with one reload, and the
        // flag is cleared so it runs only once.
        super.onResume();
        if (isPersonalBasket) {
            if (pendingSync) {
                reload();
                pendingSync = false;
            }
            if (syncController != null) {
                syncController.startObserving();
            }
        }

        // startSaveOffline clears the extra, so this runs only once for an activity started with
        // "saveOffline".
        if(getIntent().getBooleanExtra("saveOffline", false)) {
            SaveOfflineLauncher.startSaveOffline(this, true);
        }
    }

    /**
     * called after context creation to check and create tab fragments
     */
    private void buildTabs() {
		Resources res = getResources();
        String[] menuItems;

		final boolean isTourList = getCurrentBundle().getTreeType() != null && getCurrentBundle().getTreeType() == TreeType.TOUR;
		final boolean isSnowreportList = getIntent().getBooleanExtra("snowreport", false);

        if (isTourList) {
            menuItems = res.getStringArray(R.array.tab_order_detaillist_tour);
        } else if (isSnowreportList) {
            menuItems = res.getStringArray(R.array.tab_order_detaillist_snowreport);
        } else if (getCurrentBundle().getTreeType() == TreeType.CONDITION || BasketType.MYCONDITIONS.getId().equals(basketId)) {
            menuItems = res.getStringArray(R.array.tab_order_detaillist_condition);
        } else if (getCurrentBundle().getTreeType() == TreeType.OFFER) {
			menuItems = res.getStringArray(R.array.tab_order_detaillist_offer);
		} else {
			menuItems = res.getStringArray(R.array.tab_order_detaillist_poi);
		}
        List<FragmentTab> tabs = new ArrayList<FragmentTab>();

        if (menuItems != null && menuItems.length > 0) {
			for (String menuItem : menuItems) {
                TourSortOption tourSort = TourSortOption.fromName(menuItem);
				if (tourSort != null) { // add tab only for known tabs
					// prepare arguments
					Bundle arguments = new Bundle();
					arguments.putString("IDetailListFragment-tabtype", tourSort.name());
					// Memo sections show only in non-personal favorites; own-tour sections show
					// only in the OWNTOURS favorites basket.
					arguments.putBoolean("display_memo_sections", activityMode == ACTIVITY_MODE_FAVORITES && !isPersonalBasket);
                    arguments.putBoolean("display_own_tours_sections", activityMode == ACTIVITY_MODE_FAVORITES && BasketType.OWNTOURS.getId().equals(basketId));
					// Saving requires a list that isn't saved offline, download permission and
					// full offline functionality, and the list must not be the MYCOMMENTS basket.
					arguments.putBoolean("allow_save_elements", activityMode != ACTIVITY_MODE_SAVED_OFFLINE && AppConfig2.getOptionsProvider().isDownloadAllowed() && !AppConfig2.getOptionsProvider().isLimitedOfflineFunctionality()
                            && !BasketType.MYCOMMENTS.getId().equals(basketId));
					arguments.putBoolean("allow_copy_elements", allowCopy);
					arguments.putBoolean("allow_move_elements", allowMove);
					arguments.putBoolean("allow_remove_elements", allowRemove);
					arguments.putBoolean("allow_delete_elements", allowDelete);
					arguments.putBoolean("allow_delete_offline_elements", activityMode == ACTIVITY_MODE_SAVED_OFFLINE);
					arguments.putString("basket_id", basketId);
					arguments.putBoolean("snowreport", getIntent().getBooleanExtra("snowreport", false));

                    switch (tourSort) {
                        case DURATION:
                        case LENGTH:
                        case DISTANCE:
                        case DIFFICULTY:
                        case ALPHABET:
                        case DATE:
                        case PRICE:
                        case RANKING:
                        case LASTSNOWFALL:
                        case DEPTHOFSNOW:
                            tabs.add(new FragmentTab(getString(tourSort.getLabelResId()), tourSort.name(), DetailListFragment.class, arguments));
                            break;
                        case MAP:
                            // The map tab gets its own bundle with both panels hidden and none of
                            // the list permission flags.
                            Bundle arguments1 = new Bundle();
                            arguments1.putBoolean("hide_content_panel", true);
                            arguments1.putBoolean("hide_my_map_panel", true);

                            tabs.add(new FragmentTab(getString(tourSort.getLabelResId()), tourSort.name(), MapFragment.class, arguments1));
                            break;
                        default:
                            break;
                    }
				}
			}
		}

        // The AR tab is added last, after the array-driven tabs, whenever the configuration
        // enables it.
        boolean condition_ar = AppConfig2.isAugmentedRealityShown();
        if(condition_ar) {
            int labelResId = TourSortOption.AR.getLabelResId();
            FragmentTab ar_fragment = new FragmentTab(getString(labelResId), TourSortOption.AR.name(),
                    ArFragment.class);
            tabs.add(ar_fragment);
        }

        // SortConfig turns the "startTabKey" extra (possibly set from the URI sort parameter) and
        // the "regionBoundingBox" filter into the key of the first tab.
        SortConfig sortConfig = new SortConfig(getIntent().getStringExtra("startTabKey"));
        sortConfig.setFilter(getIntent().getStringExtra("regionBoundingBox"));
        addTabs(sortConfig.resolveSort().name(), tabs.toArray(new FragmentTab[tabs.size()]));

		addSelectionListener(this);

        // Only fragments that can already be found by their tag are registered as container
        // listeners; both outcomes are logged at error level.
        for (String tag : getTags()) {
            Fragment fragment = findFragmentByTag(tag);
            if (fragment != null && fragment instanceof TourListView) {
                DebugLog.error(getClass(), "fragment registered on objectContainer " + tag);
                getObjectContainer().addListener((TourListView) fragment);
            } else {
                DebugLog.error(getClass(), "fragment NOT registered on objectContainer " + tag);
            }
        }
	}

	/**
	 * Does nothing without a search result; otherwise drops the result, clears the subtitle and
	 * loads the plain list again.
	 */
	public void clearSearch() {
		if (getObjectContainer().hasSearchResult()) {
			getObjectContainer().clearSearchResult();
			setSearchQuery(null);
			load();
		}
	}

    /**
     * Shows the in-list search in the toolbar subtitle; null clears it.
     */
    void setSearchQuery(String query) {
        setToolbarSubtitle(query);
    }

    /**
     * Called by the search task with the text to show for the found results.
     */
    void showSearchResults(String resultText) {
        setToolbarSubtitle(resultText);
        // Recomputes menu state now that the list shows search results.
        supportInvalidateOptionsMenu();
    }

    /**
     * The text search of the current request, or null for a plain list.
     */
    String getQueryText() {
        return getCurrentBundle().getQuery();
    }

    /**
     * The options of the current list (sort, filters) that search results are narrowed by.
     */
    TourSearch getListOptions() {
        return getCurrentBundle();
    }

    /**
     * Hands the loaded elements to the list views again.
     */
    void updateContent(boolean refresh) {
        // With refresh false this is a no-op; with true every registered list view is pushed the
        // current elements.
        if (refresh) {
            getObjectContainer().refreshListeners();
        }
    }

    /**
     * The map follows the location: the action bar makes room for it.
     */
    private void startLocationUpdates() {
        hideActionBar();
    }

    /**
     * Undoes startLocationUpdates when tracking is turned off.
     */
    private void stopLocationUpdates() {
        showActionBar();
    }

    /**
     * Offers to record a track or to plan a route, depending on the enabled features.
     */
    public void showAddMenu() {
        if(AppConfig2.hasTourPlanner() && AppConfig2.hasTrackRecorder()) {
            showDialogWithListener(AlertDialogFragment.builder()
                    .setTitleId(R.string.Neu)
                    .setMenuItems(Arrays.asList(getString(R.string.Track_aufzeichnen), AppConfig2.getTourPlannerTitle()))
                    .setNegativeButtonId(R.string.Abbrechen)
                    .setCancelable(true), new ItemActionListener(this));
        } else if(AppConfig2.hasTourPlanner()){
            RoutingLauncher.startRouting(this);
        } else if(AppConfig2.hasTrackRecorder()) {
            TrackingUtil.startTrackingActivity(this);
        }
    }

    /**
     * Does the condition editing
     */
	public void openConditionActivity() {
		// Started with REQUEST_EDIT, so an OK result makes onActivityResult call load().
		Intent intent = new Intent(this, ConditionActivity.class);
		this.startActivityForResult(intent, DetailListTabActivity.REQUEST_EDIT);
	}

    /**
     * Ends any edit selection from the previous tab, asks the new tab to reset its scroll
     * position, and allows a refresh only after reloadList has marked one as needed.
     */
    @Override
    public void onTabChanged(String key) {
        if (actionMode != null) {
            actionMode.finish();
        }

        Fragment fragment = findFragmentByTag(key);
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().putBoolean("IDetailListFragment-resetListPosition", true);
            if (fragment instanceof TourListView) {
                fragment.getArguments().putBoolean("allow_refresh_elements", allowRefresh && needsRefresh);
            }
        }
    }

    /**
     * Tracking on hides the action bar for the map; tracking off shows it again.
     */
    @Override
    public void setTrackingEnabled(boolean enabled) {
        if (enabled) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }
    }

    @Override
    public void setRotationEnabled(boolean enabled) {
        // currently not needed here
    }

    @Override
    public void clearRoute() {
        // currently not needed here
    }

    /**
     * The current selection for offline saving; it is null until setSelectedItems first gets a
     * non-empty list.
     */
    private List<TourOrPoi> selectedItems;

    /**
     * An empty list only shows a toast and keeps any earlier selection; a non-empty one replaces
     * it and starts offline saving, which reads it back through getObjects.
     */
    public void setSelectedItems(List<TourOrPoi> selectedItems) {
        if (selectedItems.size() == 0) {
            Toast.makeText(this, R.string.Sie_haben_keine_Auswahl_getroffen_, Toast.LENGTH_SHORT).show();
        } else {
            this.selectedItems = selectedItems;
            SaveOfflineLauncher.startSaveOffline(this, true);
        }
    }

    @Override
    public Ooi[] getObjects() {
        // Returns null before any selection was made.
        return selectedItems != null ? selectedItems.toArray(new Ooi[selectedItems.size()]) : null;
    }

    @Override
    public boolean isAvailable() {
        // Always false for this list source.
        return false;
    }

    /**
     * Remembers the started mode so tab changes and sync handling can see that editing is in
     * progress.
     */
    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        actionMode = super.startSupportActionMode(callback);
        actionMode.setTitle(R.string.Bearbeiten);
        return actionMode;
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        // Clears the field only when the tracked mode ends, so an older mode finishing can't clear
        // a newer one.
        if (mode == actionMode) {
            actionMode = null;
        }
    }

    /**
     * Acts only when the container is empty. For own tours the menu is recomputed so the "add"
     * item appears; other lists get the empty-list dialog.
     */
    public void updateEmptyState() {
        if (getObjectContainer().isEmpty()) {
            if (basketId != null && basketId.equals(BasketType.OWNTOURS.getId())) {
                supportInvalidateOptionsMenu();
            } else {
                showEmptyListMessage();
            }
        }
    }

    /**
     * displays hints that there are no items in the list, in cases when list was not filtered
     */
    private void showEmptyListMessage() {
        if (BasketType.OWNTOURS.getId().equals(basketId)) {
            showAddMenu();
        } else {
            int messageId = activityMode == ACTIVITY_MODE_GPX_TRACKS ? R.string.Ihre_Tourenliste_ist_leer : R.string.Diese_Liste_ist_leer;
            if (BasketType.MYCOMMENTS.getId().equals(basketId)) {
                showInfoDialog(messageId, R.string.Es_gibt_noch_keine_Kommentare_);
            } else if (BasketType.MYCONDITIONS.getId().equals(basketId)) {
                showInfoDialog(messageId, R.string.Es_gibt_noch_keine_aktuellen_Bedingungen_);
            } else {
                showNegativeDialog(messageId,
                        activityMode == ACTIVITY_MODE_GPX_TRACKS ? R.string.Sie_koennen_eigene_Touren_aufzeichnen_oder_heruntergeladene_GPX_Tracks_importieren_
                                : activityMode == ACTIVITY_MODE_SAVED_OFFLINE ? R.string.Inhalte_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_
                                : R.string.Sie_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_Inhalte_zum_Merkzettel_hinzufuegen_
                );
            }
        }
    }

    // ---- community sync utilities ----

    private void initSyncView() {
        // Without community support syncController stays null, which onPause and onResume check
        // before using it.
        if (AppConfig2.hasCommunity()) {
            syncController = new SyncIndicator(this);
            syncController.setSpinner(findViewById(R.id.sync_progress_image), true);
            syncController.bindViews(findViewById(R.id.sync_info_layout), (TextView) findViewById(R.id.last_sync_info_text));
            syncController.setListener(new SyncStateListener(this));
        }
    }

    /**
     * True at the first track that has a location but no icon name; an empty list gives false.
     */
    private boolean hasTracksWithoutIcon() {
        for (TourOrPoi tourOrPoi : getObjectContainer().getElements()) {
            if (tourOrPoi.is(OoiType.TRACK) && tourOrPoi.hasGeolocation() && tourOrPoi.getIconName() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reminder appears only while the user still wants it and at least one such track exists;
     * otherwise the sync check starts at once.
     */
    private void confirmSync() {
        if (!Services.getCommunityPreferences().shouldShowSyncTracksHint() || !hasTracksWithoutIcon()) {
            startSyncCheck();
        } else {
            showCustomDialog(DIALOG_REMINDER_GPX_ICON, AlertDialogFragment.builder()
                    .setTitleId(R.string.Hinweis)
                    .setMessageId(R.string.Um_aufgezeichnete_Tracks_zu_synchronisieren__bitte_zuvor_)
                    .setPositiveButtonId(R.string.ok)
                    .setShowCheckbox(true)
                    .setCheckboxTextId(R.string.Diesen_Hinweis_nicht_mehr_zeigen));
        }
    }

    /**
     * No network gives an error. Wi-Fi, or mobile data the user has allowed, syncs at once;
     * otherwise the user is asked, and that answer is handled in onDialogAction.
     */
    private void startSyncCheck() {
        if(!NetworkUtils.isConnectedOrConnecting()) {
            showErrorMessage(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
        } else if(NetworkUtils.isWifi() || Services.getCommunityPreferences().isAllowMobileSync()) {
            startSync();
        } else {
            showDialogWithButtons(DIALOG_NO_WIFI_FOR_SYNC, R.string.Keine_WLAN_Verbindung, R.string.Liste_trotzdem_synchronisieren_, R.string.Ja, R.string.Nein, true);
        }
    }

    /**
     * Without stored credentials the user is sent to community sign-in. Otherwise pendingSync is
     * set so the list reloads once the sync ends.
     */
    private void startSync() {
        if (!Services.getCommunityPreferences().hasCredentials()) {
            Intent createAccount = CommunityMenuLink.createActivityIntent(this);
            startActivityForResult(createAccount, REQUEST_COMMUNITY_SIGN_IN);
        } else {
            pendingSync = true;
            SyncManager.syncAll();
        }
    }

    /**
     * Registering only sets the flag. Unregistering reloads only when a sync is pending and no
     * action mode is open; during editing the flag stays set for a later call or for onResume.
     */
    void updatePendingSync(boolean register) {
        if (register) {
            pendingSync = true;
        }
        if (!register && pendingSync && actionMode == null) {
            reload();
            pendingSync = false;
        }
    }
}
