/*
 * Runs the tour-planning editor as a set of tabs built in the order given by a string-array
 * resource: route form, details, statistics and images. A headless TourPlanningFragment, found by
 * class, does the saving, publishing and activity loading. The `tour` field is a baseline copy,
 * and buildTour reassembles the current edits from the tab fragments on every call; when
 * differsFrom says they differ, leaving the screen asks whether to save, and the more menu and
 * offline export save first. Routing callbacks and fragment events open sub-activities under
 * distinct request codes, and onActivityResult applies their results to a freshly built tour and
 * refreshes the affected tabs.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MenuLayout;
import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;
import de.mirorix.bundles.MenuTree;
import de.mirorix.bundles.Tour;
import de.mirorix.bundles.TourDescription;
import de.mirorix.bundles.WayOptions;
import de.mirorix.fragments.PhotoSelectionFragment;
import de.mirorix.fragments.TourDetailTab;
import de.mirorix.fragments.TourPlanningDetailsFragment;
import de.mirorix.fragments.TourStatisticFragment;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.DialogAction;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.routing.RoutePlanCache;
import de.mirorix.routing.RoutingUpdateListener;
import de.mirorix.routing.RoutingViewCallbacks;
import de.mirorix.routing.TourPlannerAction;
import de.mirorix.routing.TourPlanningFragment;
import de.mirorix.routing.TourPlanningFormFragment;
import de.mirorix.saveoffline.OoiSource;
import de.mirorix.ui.FragmentTab;
import de.mirorix.ui.TabSelectionListener;
import de.mirorix.ui.TabsActivity;
import de.mirorix.util.DebugLog;
import de.mirorix.util.FullscreenAdManager;
import de.mirorix.util.PoiMenuActions;
import de.mirorix.util.TextHelper;
import de.mirorix.views.TitleInputDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TourPlanningTabActivity extends TabsActivity implements
        TabSelectionListener, RoutingViewCallbacks, OoiSource {
    /**
     * Request codes for dialogs and sub-activities, dispatched on in onDialogAction and
     * onActivityResult, so each must stay distinct here. ENABLE_ACTION_REQUEST serves both as a
     * dialog id and as the request code of the sub-activity its positive answer starts. The more
     * menu uses the bare code 33, which must not clash with these.
     */
    private static final int REQUEST_ENABLE_ACTIVITY = 52;
    private static final int ENABLE_ACTION_REQUEST = 51;
    private static final int REQUEST_EDIT_WAYPOINTS = 53;
    private static final int REQUEST_VIEW_ON_MAP = 55;
    private static final int REQUEST_EDIT_WAYOPTIONS = 54;
    private static final int REQUEST_EDIT_CATEGORIES = 56;
    private static final int REQUEST_HIDE_CATEGORY = 57;
    private static final int REQUEST_EDIT_IMAGETITLE = 58;
    private static final int REQUEST_SAVE_AND_CLOSE = 59;

    /**
     * Lowercased by onTabChanged and restored from saved state; setupTabs falls back to it when
     * the intent has no startTabKey.
     */
    private String selectedTabKey;
    /**
     * Baseline to compare edits against. It is replaced by a copy in onCreate and in
     * showTourWithAction, so after a save comes back the edits no longer count as unsaved.
     */
    private Tour tour;
    /**
     * Holds the image between onNewImage and the REQUEST_EDIT_IMAGETITLE result. It is kept in the
     * instance state so it survives re-creation while the title screen is open.
     */
    private Image pendingImage;
    /**
     * Assigned a callback just before saveTourNow in the more-menu and offline-export paths.
     */
    RoutingUpdateListener pendingAction;
    /**
     * Captured in onPrepareOptionsMenu and turned into a MenuTree when the more item is chosen.
     */
    private MenuItem moreMenuItem;
    /**
     * While null the more item is hidden. Otherwise it drives PoiMenuActions and is what
     * getObjects returns.
     */
    DetailedTourOrPoi detailedTourOrPoi;

    /**
     * Looks up a tab fragment by its enum name, the same key setupTabs gives each FragmentTab. The
     * cast is unchecked, so the caller's target type must match the fragment class that setupTabs
     * assigns to that tab, or the assignment throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T findFragment(TourDetailTab tab) {
        return (T) findFragmentByTag(tab.name());
    }

    /**
     * Runs the follow-up of a save or publish. SAVE_TOUR saves with NONE, so no further action
     * chains from it, and any other enum value does nothing.
     */
    void runAction(TourPlannerAction action, Tour tourToPublish) {
        switch (action) {
        case SAVE_TOUR:
            getRoutingController().saveTour(tourToPublish,
                    TourPlannerAction.NONE);
            break;
        case PUBLISH_TOUR:
            getRoutingController().publishTour(tourToPublish);
            break;
        case CLOSE_TOUR_PLANNER:
            finish();
            break;
        }
    }

    /**
     * No null check on the fragment, so this needs the TOUR tab to be present in the tab-order
     * resource.
     */
    void updateTourFragment(Tour tour) {
        if (tour != null) {
            TourPlanningFormFragment fragment = findFragment(TourDetailTab.TOUR);
            fragment.showTour(tour);
        }
    }

    /**
     * The DETAILS fragment can be absent: setupTabs leaves that tab out under the ICONGRIDADAC
     * layout. In that case the description is not pushed anywhere.
     */
    void updateDetails(Tour tour) {
        if (tour != null) {
            TourPlanningDetailsFragment detailsFragment = findFragment(TourDetailTab.DETAILS);
            if (detailsFragment != null) {
                detailsFragment.bindDescription(tour.getDescription());
            }
        }
    }

    /**
     * Builds one FragmentTab per known name in the resource order. Names that fromName does not
     * resolve are skipped, and a tab whose case sets no FragmentTab is dropped. For example, the
     * order DETAILS, TOUR, IMAGES under ICONGRIDADAC yields only the TOUR and IMAGES tabs. Each
     * tab's arguments carry its enum name plus the data it needs from the given tour.
     */
    private void setupTabs(Tour tour) {
        String[] stringArray = getResources().getStringArray(
                R.array.tab_order_details_tourplanner);
        List<FragmentTab> tabs = new ArrayList<FragmentTab>();
        if (stringArray != null) {
            for (String value : stringArray) {
                TourDetailTab tab = TourDetailTab.fromName(value);
                if (tab != null) {
                    Bundle arguments = new Bundle();
                    arguments.putString("IDetailsFragment-tabtype",
                            tab.name());

                    FragmentTab fragmentTab = null;
                    switch (tab) {
                    case DETAILS:

                        if (MenuLayout.getMenuLayout() != MenuLayout.ICONGRIDADAC) {
                            arguments.putParcelable(
                                    "tour_description",
                                    tour.getDescription());
                            fragmentTab = new FragmentTab(getString(R.string.Details), tab.name(), TourPlanningDetailsFragment.class, arguments);
                        }
                        break;
                    case TOUR_STATISTIC:
                        arguments
                                .putParcelable(
                                        "tour",
                                        tour);
                        fragmentTab = new FragmentTab(
                                getString(R.string.Statistik), tab.name(),
                                TourStatisticFragment.class,
                                arguments);

                        break;
                    case TOUR:
                        arguments
                                .putParcelable(
                                        "tour",
                                        tour);
                        fragmentTab = new FragmentTab(getString(R.string.Tour),
                                tab.name(), TourPlanningFormFragment.class,
                                arguments);
                        break;
                    case IMAGES:
                        arguments.putInt(
                                "additional_padding_top",
                                25);
                        arguments
                                .putBoolean(
                                        "images_need_title",
                                        true);
                        arguments
                                .putBoolean(
                                        "allow_edit_images",
                                        true);
                        // The image list goes in only when the tour has images or a selection.
                        // Otherwise PhotoSelectionFragment gets no "images" argument at all.
                        if (tour.hasImagesOrSelection()) {
                            arguments
                                    .putParcelable(
                                            "images",
                                            tour.getImages());
                        }
                        fragmentTab = new FragmentTab(getString(R.string.Bilder), tab.name(), PhotoSelectionFragment.class, arguments);
                        break;
                    }
                    if (fragmentTab != null) {
                        tabs.add(fragmentTab);
                    }
                }
            }
        }
        // The intent's startTabKey wins. setupTabs runs only on first creation, when
        // selectedTabKey is still null, so without the extra addTabs gets null.
        String startTabKey = getIntent().getStringExtra("startTabKey") != null ? getIntent()
                .getStringExtra("startTabKey") : selectedTabKey;
        addTabs(startTabKey, tabs.toArray(new FragmentTab[tabs.size()]));
        // The listener is registered after the tabs are added, so onTabChanged only reports later
        // changes.
        addSelectionListener(this);
    }

    /**
     * A positive answer saves and then closes, and a negative one discards the edits (see the
     * REQUEST_SAVE_AND_CLOSE case in onDialogAction).
     */
    private void showLeaveDialog() {
        showDialogWithButtons(REQUEST_SAVE_AND_CLOSE,
                R.string.Bearbeitung_beenden,
                R.string.Aenderungen_speichern_, R.string.Ja, R.string.Nein,
                true);
    }

    /**
     * Reassembles the edited tour from the fragments. It starts from the route form's collectTour,
     * overlays the details description when that tab exists and returns one, and sets the photo
     * list. If the photo fragment has no list yet, the baseline's images are wrapped in a new
     * ImageList, or an empty one is used when there is no baseline. Returns null when collectTour
     * does. Callers change the result and push it back with updateTourFragment or updateDetails,
     * because the edits live in the fragments.
     */
    final Tour buildTour() {
        TourPlanningFormFragment routesFragment = findFragment(TourDetailTab.TOUR);
        Tour tour = routesFragment.collectTour();
        if (tour != null) {
            TourPlanningDetailsFragment detailsFragment = findFragment(TourDetailTab.DETAILS);
            if (detailsFragment != null) {
                TourDescription description = detailsFragment
                        .collectDescription();
                if (description != null) {
                    tour.setDescription(description);
                }
            }
            PhotoSelectionFragment imagesFragment = findFragment(TourDetailTab.IMAGES);
            if (imagesFragment != null) {
                ImageList images = imagesFragment.getImages();
                if (images == null) {
                    if (this.tour != null) {
                        images = new ImageList(this.tour.getImages());
                    } else {
                        images = new ImageList();
                    }
                }
                tour.setImages(images);
            }
        }
        return tour;
    }

    /**
     * Loads the data for the baseline tour's id through TourPoiLoadTask, with TourPoiLoadCallback
     * receiving the outcome. Any exception, including one from a null tour, is only printed, and
     * nothing is loaded.
     */
    private void loadTour() {
        try {
            TourPoiLoadTask loadTask = new TourPoiLoadTask(this, this);
            loadTask.attach(null, new TourPoiLoadCallback(this));
            loadTask.execute(new String[]{tour.getId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TourPlanningFragment getRoutingController() {
        return findFragmentByClass(TourPlanningFragment.class);
    }

    /**
     * The title prompt is not cancelable. The answer arrives under REQUEST_EDIT_IMAGETITLE, where
     * a missing title deletes the image file.
     */
    @Override
    public void onNewImage(Image imageWithoutTitle) {
        pendingImage = imageWithoutTitle;
        Intent intent = new Intent(this, TitleInputActivity.class);
        intent.putExtra("title_id", R.string.Bild_Titel);
        intent.putExtra("cancelable", false);
        startActivityForResult(intent, REQUEST_EDIT_IMAGETITLE);
    }

    /**
     * The list is also stored in the photo fragment's arguments, so a re-created fragment starts
     * from the updated list.
     */
    @Override
    public void onImagesUpdated(ImageList images) {
        Tour tourToWrite = buildTour();
        if (tourToWrite != null) {
            tourToWrite.setImages(images);
        }
        ((PhotoSelectionFragment) findFragment(TourDetailTab.IMAGES))
                .getArguments().putParcelable(
                "images", images);
    }

    /**
     * Multi-selection without auto-finish. The chosen tree comes back under
     * REQUEST_EDIT_CATEGORIES and replaces the description tags in applyCategories.
     */
    @Override
    public void showMenuTree(MenuTree menuTree) {
        Intent menuIntent = new Intent(this, GroupedMenuActivity.class);
        menuIntent.putExtra("menu_tree", menuTree);
        menuIntent.putExtra("single_selection",
                false);
        menuIntent.putExtra(
                "auto_finish_selection", false);
        startActivityForResult(menuIntent, REQUEST_EDIT_CATEGORIES);
    }

    @Override
    public void showTour(Tour tour) {
        getRoutingController().publishTour(tour);
    }

    /**
     * The baseline is replaced by a copy of the returned tour first, so differsFrom measures later
     * edits against it. The tabs are then refreshed, the load task restarted, and a refresh result
     * set for the caller. Finally runAction runs the action; for CLOSE_TOUR_PLANNER this finishes
     * the activity, which completes the save-and-close path.
     */
    @Override
    public void showTourWithAction(Tour tour, TourPlannerAction action) {
        this.tour = new Tour(tour);
        updateTourFragment(tour);
        updateDetails(tour);
        loadTour();
        ActivityResults.setRefreshResultIfCalled(this);
        runAction(action, null);
    }

    /**
     * changeWayOptions reports whether anything changed; the route tab is redrawn only in that case.
     */
    public void applyWayOptions(WayOptions options) {
        Tour tour = buildTour();
        if (tour != null && tour.changeWayOptions(options)) {
            updateTourFragment(tour);
        }
    }

    /**
     * sameText compares the tour's activity id with the chosen activity's name. The tabs are only
     * updated when these differ.
     */
    @Override
    public void showActivity(ActivityData activity) {
        Tour tour = buildTour();
        if (tour != null && !TextHelper.sameText(tour.getActivityId(), activity.getActivityName())) {
            tour.setActivityData(activity);
            updateTourFragment(tour);
            updateDetails(tour);
        }
    }

    /**
     * Single selection, with a lone root hidden. The result comes back under
     * REQUEST_ENABLE_ACTIVITY, and its tree key goes to loadTourId.
     */
    @Override
    public void showActivityTree(TourActivityTree activityTree) {
        MenuTree menuTree = activityTree.buildMenuForTour(buildTour());
        Intent menuIntent = new Intent(this, GroupedMenuActivity.class);
        menuIntent.putExtra("single_selection", true);
        menuIntent.putExtra("hide_single_root", true);
        menuIntent.putExtra("menu_tree", menuTree);
        startActivityForResult(menuIntent, REQUEST_ENABLE_ACTIVITY);
    }

    /**
     * TourNameListener receives the action, so the name entered in the dialog is tied to the
     * action that asked for it.
     */
    @Override
    public void performAction(TourPlannerAction action) {
        TitleInputDialog.create(this,
                new TourNameListener(this, action))
                .setTitle(action.getLabelResId())
                .setInstruction(R.string.Bitte_einen_Titel_vergeben_)
                .setHint(R.string.Name_der_Tour).show();
    }

    @Override
    public void onTabChanged(String newTabKey) {
        // The German locale fixes the lowercasing, so the stored key does not change with the
        // device locale.
        selectedTabKey = newTabKey.toLowerCase(Locale.GERMAN);
    }

    @Override
    public void setPublished(boolean published) {
        TourPlanningFormFragment fragment = findFragment(TourDetailTab.TOUR);
        if (fragment != null) {
            fragment.setPublished(published);
        }
    }

    /**
     * Returns true for the two codes handled here, whatever the answer. Any other code returns
     * super's result.
     */
    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent result) {
        boolean lHandled = true;

        switch (requestCode) {

            case ENABLE_ACTION_REQUEST:
                if (action == DialogAction.POSITIVE) {

                    Tour tourToLaunch = buildTour();
                    Intent intent = new Intent(this,
                            TourPlanningSubActivity.class);
                    // Needs buildTour to return a tour here, since getRoutePlan is called on it.
                    intent.putExtra(
                            "tour",
                            tourToLaunch);
                    // The list position is the waypoint count, one past the last zero-based index.
                    // With 3 waypoints the sub-activity gets position 3.
                    intent.putExtra(
                            "ROUTING_LISTPOSITION",
                            tourToLaunch.getRoutePlan().getWaypointCount());
                    startActivityForResult(intent, ENABLE_ACTION_REQUEST);
                }
                break;

            case REQUEST_SAVE_AND_CLOSE:
                if (action == DialogAction.POSITIVE) {
                    // Instead of finishing here, the close is passed to the save as its follow-up
                    // action, and runAction turns CLOSE_TOUR_PLANNER into finish() when it comes
                    // back through showTourWithAction.
                    getRoutingController().saveTour(buildTour(),
                            TourPlannerAction.CLOSE_TOUR_PLANNER);
                } else {
                    finish();
                }
                break;

            default:
                lHandled = super.onDialogAction(requestCode, action, result);
                break;

        }
        return lHandled;
    }

    /**
     * Nests the way options in a Bundle under the "wayoptions" extra.
     * TourPlanningWayOptionsActivity uses that Bundle directly as its fragment's arguments, so the
     * key inside must stay "wayoptions". With no tour the Bundle is empty. The result comes back
     * under REQUEST_EDIT_WAYOPTIONS and is read from the same nested shape.
     */
    @Override
    public void clearRoute() {
        Bundle bundle = new Bundle();
        Tour tour = buildTour();
        if (tour != null) {
            bundle.putParcelable("wayoptions",
                    tour.getWayOptions());
        }
        Intent intent = new Intent(this, TourPlanningWayOptionsActivity.class);
        intent.putExtra("wayoptions", bundle);
        startActivityForResult(intent, REQUEST_EDIT_WAYOPTIONS);
    }

    /**
     * Single selection that finishes on the first choice. The result comes back under
     * REQUEST_HIDE_CATEGORY and goes to applyTreeSelection.
     */
    @Override
    public void hideMenuTree(MenuTree menuTree) {
        Intent menuIntent = new Intent(this, GroupedMenuActivity.class);
        menuIntent.putExtra("menu_tree", menuTree);
        menuIntent.putExtra("single_selection",
                true);
        menuIntent.putExtra(
                "auto_finish_selection", true);
        startActivityForResult(menuIntent, REQUEST_HIDE_CATEGORY);
    }

    @Override
    public void removeTour(Tour tour) {
        getRoutingController().saveTour(tour, TourPlannerAction.NONE);
    }

    @Override
    public void dismissAction(TourPlannerAction action) {
        // TourDescriptionListener gets the action, so the short description entered is handled
        // together with the action that asked for it.
        TitleInputDialog.create(this, new TourDescriptionListener(this, action))
                .setTitle(action.getLabelResId())
                .setInstruction(R.string.Bitte_eine_Kurzbeschreibung_eingeben_)
                .setHint(R.string.Kurzbeschreibung).show();
    }

    /**
     * Opens the waypoint list with the current edits. The "tour" extra is left out when buildTour
     * returns null.
     */
    @Override
    public void refresh() {
        Intent intent = new Intent(this, TourPlanningWaypointsActivity.class);
        Tour tour = buildTour();
        if (tour != null) {
            intent.putExtra("tour", tour);
        }
        startActivityForResult(intent, REQUEST_EDIT_WAYPOINTS);
    }

    @Override
    public void onProgress(int msgResId) {
        showErrorMessage(msgResId);
    }

    /**
     * Replaces the description's tags with every key the returned tree collects. This needs the
     * built tour to have a description.
     */
    public void applyCategories(MenuTree menuTree) {
        Tour tour = buildTour();
        if (tour != null) {
            ArrayList<String> categories = menuTree.collectTreeKeys();
            tour.getDescription().setTags(categories);
            updateDetails(tour);
        }
    }

    /**
     * A positive answer is handled under ENABLE_ACTION_REQUEST in onDialogAction, which starts
     * TourPlanningSubActivity.
     */
    @Override
    public void enableAction(TourPlannerAction action) {
        showDialogWithButtons(ENABLE_ACTION_REQUEST, action.getLabelResId(),
                R.string.Neuen_Wegpunkt_erstellen_, R.string.Ja, R.string.Abbrechen,
                true);
    }

    /**
     * Hands the key of the chosen activity tree to the routing controller.
     */
    public void loadTourId(String activityTreeKey) {
        getRoutingController().loadActivityData(activityTreeKey);
    }

    @Override
    public void showMessage(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show();
    }

    /**
     * Selects one property by the tree's parent id and item id, then re-binds the details tab.
     */
    public void applyTreeSelection(MenuTree currentTree) {
        Tour tour = buildTour();
        if (tour != null) {
            tour.getDescription().selectProperty(currentTree.getParentId(),
                    currentTree.getItemId());
            updateDetails(tour);
        }
    }

    @Override
    public void showError(int messageResId) {
        showInfoMessage(messageResId);
    }

    /**
     * Opens the map in routing mode with the current edits. An OK result under REQUEST_VIEW_ON_MAP
     * leads to refreshAfterChange.
     */
    @Override
    public void hideProgress() {
        Intent intent = new Intent(this, GMapActivity.class);
        intent.putExtra("ROUTING_MODE", true);
        Tour tour = buildTour();
        if (tour != null) {
            intent.putExtra("tour", tour);
        }
        startActivityForResult(intent, REQUEST_VIEW_ON_MAP);
    }

    /**
     * Clears the routing context's GeoJSON before re-rendering, so the route tab does not draw the
     * geometry from before the change.
     */
    public void refreshAfterChange() {
        Tour tour = buildTour();
        if (tour != null) {
            tour.getRoutingContext().clearGeoJson();
            updateTourFragment(tour);
        }
    }

    @Override
    public void showProgress() {
        updateTourFragment(buildTour());

    }

    /**
     * Saves with NONE, so no follow-up action runs after it.
     */
    public void saveTourNow() {
        getRoutingController().saveTour(buildTour(), TourPlannerAction.NONE);
    }

    @Override
    public void onBackPressed2() {
        // the task's progress is hidden (TaskProgressCallback.hideProgress): only the message goes
        dismissProgressDialogDelayed();
    }

    /**
     * Every branch tests the result itself, and super always runs afterwards, including for codes
     * not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 final Intent result) {

        if (requestCode == REQUEST_VIEW_ON_MAP) {
            if (ActivityResults.isResultOk(resultCode)) {
                refreshAfterChange();
            }
        } else if (requestCode == REQUEST_EDIT_WAYOPTIONS) {
            if (ActivityResults.isOkWithData(resultCode, result)) {
                if (result.hasExtra("wayoptions")) {
                    Bundle bundle = result.getBundleExtra(
                            "wayoptions");
                    // The options are nested one level deep, mirroring how clearRoute packed them.
                    applyWayOptions((WayOptions) bundle.getParcelable(
                            "wayoptions"));
                }
            }
        } else if (requestCode == REQUEST_ENABLE_ACTIVITY) {
            if (ActivityResults.isOkWithData(resultCode, result)) {
                MenuTree selectionTree =
                        result.getParcelableExtra(
                                "menu_tree");
                loadTourId(selectionTree.getTreeKey());
            }
        } else if (requestCode == REQUEST_EDIT_CATEGORIES) {
            if (ActivityResults.isOkWithData(resultCode, result)) {
                MenuTree menuTree =
                        result.getParcelableExtra(
                                "menu_tree");
                applyCategories(menuTree);
            }
        } else if (requestCode == REQUEST_HIDE_CATEGORY) {
            if (ActivityResults.isOkWithData(resultCode, result)) {
                MenuTree menuTree =
                        result.getParcelableExtra(
                                "menu_tree");
                applyTreeSelection(menuTree);
            }
        } else if (requestCode == ENABLE_ACTION_REQUEST) {
            if (ActivityResults.isResultOk(resultCode)) {
                refreshAfterChange();
            }
        } else if (requestCode == REQUEST_EDIT_WAYPOINTS) {
            if (ActivityResults.isResultOk(resultCode)) {
                refreshAfterChange();
            }
        } else if (requestCode == REQUEST_EDIT_IMAGETITLE) {
            // On OK the image keeps its title and goes to the photo fragment, and pendingImage
            // stays set. Otherwise the bitmap file is deleted and the reference dropped.
            if (pendingImage != null) {
                if (ActivityResults.isOkWithData(resultCode, result)) {
                    String title = result.getStringExtra(
                            "title");
                    pendingImage.setTitle(title);

                    PhotoSelectionFragment fragment = findFragment(TourDetailTab.IMAGES);
                    fragment.setNewImage(pendingImage);
                } else {
                    BitmapEncoder.delete(pendingImage.getUri());
                    pendingImage = null;
                }
            }
        } else if (requestCode == 33) {
            if (ActivityResults.isOkWithData(resultCode, result)) {
                MenuTree menuTree = result.getParcelableExtra(
                        "menu_tree");
                // With unsaved edits and a tree returned, the menu choice waits in
                // TourMenuCallback while the tour is saved first. Without edits, or with a null
                // tree, the choice is handled at once.
                if (tour != null && tour.differsFrom(buildTour())
 && menuTree != null) {
                    pendingAction = new TourMenuCallback(this, menuTree);
                    saveTourNow();
                } else {
                    PoiMenuActions.handleMenuItem(this, detailedTourOrPoi, menuTree);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits trigger the save-or-discard dialog. Without edits, or without a baseline,
        // the screen closes directly.
        if (tour != null && tour.differsFrom(buildTour())
) {
            showLeaveDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.app_name));

        // On first creation the controller fragment is added, the baseline is copied from the
        // intent, and the tabs get a second copy. Tab edits therefore never touch the baseline
        // object. On re-creation setupTabs is not called; only the fields are restored.
        if (savedInstanceState == null) {
            addFragment(new TourPlanningFragment());
            Tour temp = getIntent().getParcelableExtra("tour");
            this.tour = new Tour(temp);
            setupTabs(new Tour(this.tour));
        } else {
            selectedTabKey = savedInstanceState.getString("selectedTabKey");
            tour = savedInstanceState.getParcelable("tour");
            pendingImage = savedInstanceState.getParcelable("image");
        }
        // Runs on both paths, so the load task restarts after every re-creation.
        loadTour();

        if (AppConfig2.isAdmobIncluded()) {
            new FullscreenAdManager(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.save_menu, menu);
        mi.inflate(R.menu.more_menu, menu);
        mi.inflate(R.menu.detailstabactivity_menu, menu);
        // The three menus are inflated before super, so their items come first.
        boolean created = super.onCreateOptionsMenu(menu);
        return created;
    }

    @Override
    protected void onDestroy() {
        // isFinishing limits the cleanup to a real close, not a configuration change. The route
        // plan is removed from RoutePlanCache by tour id. If buildTour yields nothing, the
        // intent's tour supplies the id.
        if (isFinishing()) {
            DebugLog.debug(getClass(), "is finishing");
            Tour rawTour = buildTour();
            if (rawTour == null && getIntent() != null) {
                rawTour = getIntent().getParcelableExtra("tour");
            }
            if (rawTour != null) {
                RoutePlanCache.removePlan(rawTour.getId());
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = true;
        // The keyboard is hidden before any handling, so it does not stay open over the dialog or
        // the next screen.
        hideKeyboard();
        if (isHomeItem(item)) {
            if (tour != null && tour.differsFrom(buildTour())
) {
                showLeaveDialog();
            } else {
                selected = handleHomeSelected(item);
            }
        } else if (item.getItemId() == R.id.save_menu_item) {
            saveTourNow();
        } else if (item.getItemId() == R.id.more_menu_item) {
            Intent intent = new Intent(this, GroupedMenuActivity.class);
            intent.putExtra("menu_tree",
                    new MenuTree(moreMenuItem));
            // Uses the bare request code 33, which onActivityResult matches.
            startActivityForResult(intent, 33);
        } else {
            selected = super.onOptionsItemSelected(item);
        }
        return selected;
    }

    /**
     * Does not call super. The more item is hidden while there is no detail object. Otherwise it
     * is shown only when the details submenu has a visible item. If that submenu item is missing
     * or has no submenu, the visibility is left unchanged.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean prepared = true;
        if (detailedTourOrPoi == null) {
            MenuItem item = menu.findItem(R.id.more_menu_item);
            item.setVisible(false);
        } else {
            PoiMenuActions.prepareMenu(this, detailedTourOrPoi, menu);
            moreMenuItem = menu.findItem(R.id.details_submenu_mehr);
            if (moreMenuItem != null && moreMenuItem.hasSubMenu()) {
                SubMenu subMenu = moreMenuItem.getSubMenu();
                MenuItem item = menu.findItem(R.id.more_menu_item);
                item.setVisible(subMenu.hasVisibleItems());
            }
        }
        return prepared;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedTabKey != null) {
            outState.putString("selectedTabKey", selectedTabKey);
        }
        // Saves the baseline under "tour"; the tabs keep their own edited state.
        outState.putParcelable("tour", tour);
        // Stores pendingImage so a title result arriving after re-creation still finds its image.
        outState.putParcelable("image", pendingImage);
    }

    /**
     * Returns null and starts a save, with SaveTourOfflineCallback waiting, while there are
     * unsaved edits. Otherwise returns a one-element array holding detailedTourOrPoi, which may
     * itself be null.
     */
    @Override
    public Ooi[] getObjects() {
        Ooi[] result = null;
        if (tour != null && tour.differsFrom(buildTour())
) {
            pendingAction = new SaveTourOfflineCallback(this);
            saveTourNow();
        } else {
            result = new Ooi[]{detailedTourOrPoi};
        }
        return result;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

}
