/*
 * Shows one tour or point of interest in tabs whose order comes from a resource array, with an
 * optional audio or video player, an options menu and a geo-game hookup. onCreate works out the
 * Ooi from a deep-link URI or from intent extras, builds the tabs on first creation, registers a
 * broadcast receiver and starts a load task through reloadData. Much of the class reads the
 * details field: the menus, the media player, the gallery data source and the dialogs. Intent
 * extras set the start tab, the cache policy, the offline-save prompt, a portrait lock and the geo
 * game. Services are bound and released in paired lifecycle steps: the media player in onResume
 * and onStop, the geo game in onStart and onStop, and the proximity service until onDestroy.
 */
package de.mirorix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.application.AppConfig2;
import de.mirorix.bundles.MenuTree;
import de.mirorix.fragments.AlertDialogBuilder;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.DetailTabFragment;
import de.mirorix.fragments.GalleryFragment;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.TourDetailListener;
import de.mirorix.fragments.TourDetailTab;
import de.mirorix.fragments.TrackingListener;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.DialogAction;
import de.mirorix.images.GalleryDataSource;
import de.mirorix.location.LocalService;
import de.mirorix.location.LocationTracker;
import de.mirorix.location.ProximityAlert;
import de.mirorix.location.ProximityServiceConnection;
import de.mirorix.media.MediaPlayerConnection;
import de.mirorix.media.MediaPlayerService;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.saveoffline.OfflineFilesDownloadTask;
import de.mirorix.saveoffline.OfflineFileName;
import de.mirorix.saveoffline.OoiSource;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.share.ActivityResultListener;
import de.mirorix.share.ShareResultCallback;
import de.mirorix.tools.GameNavigation;
import de.mirorix.tools.GeoGamingService;
import de.mirorix.tools.TabServiceConnection;
import de.mirorix.ui.FragmentTab;
import de.mirorix.ui.TabSelectionListener;
import de.mirorix.ui.TabsActivity;
import de.mirorix.util.AppBroadcastReceiver;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;
import de.mirorix.util.OrientationUtils;
import de.mirorix.util.PoiMenuActions;
import de.mirorix.views.MediaPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Serves as the gallery data source by reading the images attached to the loaded comments. It
 * serves as the save-offline source by naming the objects to download.
 */
public class DetailsTabActivity extends TabsActivity implements TrackingListener, GalleryDataSource, TabSelectionListener,
        OoiSource, ShareResultCallback {

    /**
     * Holds the most recent load task. onDestroy cancels it, and the menu-result path for request
     * code 33 reuses it.
     */
    PopulateTourTemplateTask                     loadTask;
    /**
     * Set only when the intent carries a game_id. onStop unbinds it.
     */
    TabServiceConnection geoGamingConnection;
    OfflineFilesDownloadTask                         offlineTask;
    Ooi                                          ooi;
    DetailedTourOrPoi                            details;
    ApiCache                                     apiClient;
    /**
     * Created only in initMediaPlayer, and only when the details have audio. A null value
     * therefore means there is no audio player. togglePlayback and stopPlayback do not check for
     * null, because playAudioOrVideo, their only caller, checks first.
     */
    MediaPlayerConnection                        mediaPlayerConnection;
    /**
     * Set by bindLocationService. onDestroy unbinds it only if it reports being bound.
     */
    private ProximityServiceConnection localServiceConnection;

    private MediaPlayerView mediaPlayerView;  

    /**
     * Set through onResult. It receives the activity result for request code 8004.
     */
    private ActivityResultListener shareHandler;

    private String                               headerText;
    /**
     * Captured in onPrepareOptionsMenu so that onOptionsItemSelected can pack its submenu into a
     * MenuTree.
     */
    private MenuItem                             moreMenuItem;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private AppBroadcastReceiver                 receiver;

    /**
     * Passes the presence of the "start_game" extra as a flag to the connection. onStart calls
     * this when game_id is present and show_contest is absent. Because onStop unbinds, each start
     * builds and binds a fresh connection.
     */
    private void bindGeoGame() {
        String contestId = getIntent().getStringExtra("game_id");

        if (contestId != null) {
            geoGamingConnection = new TabServiceConnection(DetailsTabActivity.this, contestId,
                    getIntent().hasExtra("start_game"), new DetailsActionCallback(DetailsTabActivity.this, contestId));
            bindService(new Intent(DetailsTabActivity.this, GeoGamingService.class), geoGamingConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The fragment on the current tab must implement TourDetailListener, otherwise the cast
     * throws. A null current fragment is skipped.
     */
    final void notifyDetailsFragment() {
        TourDetailListener detailsFragment = (TourDetailListener) getCurrentFragment();
        if (detailsFragment != null) {
            detailsFragment.onDetailUpdated(details);
        }
    }

    final BaseMapFragment getMapFragment() {
        return (BaseMapFragment) findFragmentByTag(TourDetailTab.MAP.name());
    }

    final void showNextStationDialog() {
        showOkDialog(0, R.string.Die_naechste_Station_ist_in_der_Karte_markiert_, R.string.Los_gehts_);
    }

    /**
     * Needs details to be set. It clears "save_offline" in the intent before showing the dialog,
     * so later calls do not prompt again. The answer arrives in onDialogAction under request code
     * 201.
     */
    final void promptOfflineSave() {
        if ( ! details.isSavedOffline() && getIntent().getBooleanExtra("save_offline", false)) {
            getIntent().putExtra("save_offline", false);
            showDialogWithButtons(201, R.string.Offline_speichern, R.string.Save_Offline_Hint, R.string.Offline_speichern,R.string.Spaeter, false);
        }
    }

    /**
     * Uses request code 433. onActivityResult treats that code as "a details screen closed", so a
     * child details screen that reports a refresh makes this screen reload with a forced policy.
     */
    public static void open(Activity activity, TourOrPoi tourOrPoi) {
        Intent intent = new Intent(activity, DetailsTabActivity.class);

        intent.putExtra("headerText", tourOrPoi.getTitle());
        intent.putExtra("ooi", tourOrPoi);

        DebugLog.debug(DetailsTabActivity.class, "opening details for object of type " + tourOrPoi.getType().getName());

        activity.startActivityForResult(intent, 433);
    }

    private void showDownloadDialog(OfflineFileName filename) {
        // Picks the audio wording whenever the details have audio, and the video wording in every
        // other case.
        int question = details.getAudio() != null ? R.string.Der_Audiokommentar_ist_aktuell_nicht_auf_Ihrem_Geraet_verfuegbar__Soll_dieser_jetzt_geladen_werden_ : R.string.Der_Videokommentar_ist_aktuell_nicht_auf_Ihrem_Geraet_verfuegbar__Soll_dieser_jetzt_geladen_werden_;

        AlertDialogBuilder dialog = AlertDialogFragment.builder().setTitleId(R.string.Hinweis).setMessageId(question)
                .setPositiveButtonId(R.string.Herunterladen).setNegativeButtonId(R.string.Abbrechen);
        showDialogWithListener(dialog, new SaveOfflineDialogListener(this, filename));
    }

    /**
     * A name that is not already a registered tag is mapped through TourDetailTab.fromName to the
     * enum name. A name that is still unknown is ignored. fullScreen additionally hides the tab
     * strip.
     */
    private void selectTab(String tagName, boolean fullScreen) {
        if ( ! hasTag(tagName)) {
            TourDetailTab tab = TourDetailTab.fromName(tagName);
            if (tab != null) {
                tagName = tab.name();
            }
        }
        if (hasTag(tagName)) {
            selectTag(tagName);
            if (fullScreen) {
                setTabLayoutHidden(true);
            }
        }
    }    

    /**
     * The value is a relative offset in seconds. Nothing happens when there is no player.
     */
    final void seekMedia(int secs) {
        if (mediaPlayerConnection != null) {
            mediaPlayerConnection.seekBy(secs);
        }
    }

    /**
     * Starts a new load for the current ooi and stores it in loadTask, so onDestroy and the
     * code-33 menu path act on the newest task.
     */
    final void reloadData() {
        loadTask = new PopulateTourTemplateTask(this, this);
        loadTask.execute(new Ooi[] { ooi });
    }

    /**
     * Reads the tab order for tours or points of interest from a string array. Names that
     * TourDetailTab.fromName does not recognise are skipped.
     */
    private void setupTabs() {
        Resources res = getResources();
        String[] tabKeys = null;

        if (ooi.isTour()) {
            tabKeys = res.getStringArray(R.array.tab_order_details_tour);
        } else {
            tabKeys = res.getStringArray(R.array.tab_order_details_poi);
        }

        List<FragmentTab> order = new ArrayList<>();
        if (tabKeys != null && tabKeys.length > 0) {
            for (String name : tabKeys) {
                TourDetailTab tabDetails = TourDetailTab.fromName(name);
                if (tabDetails != null) {
                    Bundle args = new Bundle();
                    // DETAILS, ELEVATIONPROFILE, OFFLINE and LIFTS all use DetailTabFragment. The
                    // "IDetailsFragment-tabtype" argument is the only thing that tells them apart.
                    switch (tabDetails) {
                        case DETAILS:
                            args.putString("IDetailsFragment-tabtype", tabDetails.name());
                            order.add(new FragmentTab(getString(R.string.Details), tabDetails.name(),
                                    DetailTabFragment.class, args));
                            break;
                        case ELEVATIONPROFILE:
                            args.putString("IDetailsFragment-tabtype", tabDetails.name());
                            order.add(new FragmentTab(getString(R.string.Profil), tabDetails.name(),
                                    DetailTabFragment.class, args));
                            break;
                        case OFFLINE:
                            args.putString("IDetailsFragment-tabtype", tabDetails.name());
                            order.add(new FragmentTab(getString(R.string.Offline), tabDetails.name(),
                                    DetailTabFragment.class, args));
                            break;
                        case LIFTS:
                            // The lifts tab is added only for ski resorts, even when the array
                            // lists it.
                            if (ooi.is(OoiType.SKIRESORT)) {
                                args.putString("IDetailsFragment-tabtype", tabDetails.name());
                                order.add(new FragmentTab(getString(R.string.Lifte_Pisten), tabDetails.name(),
                                        DetailTabFragment.class, args));
                            }
                            break;
                        case MAP:
                            if (getIntent().hasExtra("qrCodeContent")) {
                                args.putString("qrCodeContent", getIntent().getStringExtra("qrCodeContent"));
                            }
                            // game_id can be null here. The map fragment then receives a null
                            // value under that key.
                            args.putString("game_id", getIntent().getStringExtra("game_id"));
                            args.putBoolean("hide_my_map_panel", true);
                            order.add(new FragmentTab(getString(R.string.Karte), tabDetails.name(), MapFragment.class,
                                    args));
                            break;
                        case IMAGES:
                            order.add(new FragmentTab(getString(R.string.Bilder), tabDetails.name(),
                                    GalleryFragment.class));
                            break;
                    }
                }
            }
        }


        String startTab = null;
        // A forced single tab takes priority over startTabKey and also hides the tab strip. For
        // example, with both extras set, the tab named by forcedSingleTabKey is the one used.
        if (getIntent().getStringExtra("forcedSingleTabKey") != null) {
            startTab = getIntent().getStringExtra("forcedSingleTabKey");
            setTabLayoutHidden(true);
        } else if (getIntent().getStringExtra("startTabKey") != null) {
            startTab = getIntent().getStringExtra("startTabKey");
        }

        // Turns a start-tab name that is not a registered tag into its enum name, the same way
        // selectTab does.
        if (startTab != null && ! hasTag(startTab)) {
            TourDetailTab tabDetails = TourDetailTab.fromName(startTab);
            if (tabDetails != null) {
                startTab = tabDetails.name();
            }
        }
        addTabs(startTab, order.toArray(new FragmentTab[ order.size() ]));
        addSelectionListener(this);

    }

    /**
     * An explicit "updatePolicy" extra wins. A name that CachePolicy does not know is logged and
     * falls back to NONE. Without the extra, ski resorts default to STRICT and everything else to
     * NONE.
     */
    final CachePolicy getUpdatePolicy() {
        CachePolicy policy = CachePolicy.NONE;

        if (getIntent().hasExtra("updatePolicy")) {
            try {
                policy = CachePolicy.valueOf(getIntent().getStringExtra("updatePolicy"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                policy = CachePolicy.NONE;
            }
        } else if (ooi.is(OoiType.SKIRESORT)) {
            policy = CachePolicy.STRICT;
        }

        // Being offline overrides every earlier choice. For example, updatePolicy "FORCE" with no
        // connection still returns NONE.
        if ( ! NetworkUtils.isConnectedOrConnecting()) {
            policy = CachePolicy.NONE;
        }

        return policy;
    }

    private void togglePlayback() {
        // A player that is not ready first needs a source, which playMedia loads from the local
        // file. A ready player simply resumes.
        if ( ! mediaPlayerConnection.isPlayerReady()) {
            playMedia();
        } else {
            mediaPlayerConnection.play();
        }
    }

    private void stopPlayback() {
        mediaPlayerConnection.pause();
    }

    /**
     * With audio, this toggles between pause and play on the service connection, and does nothing
     * if there is no connection. Without audio, it treats the media as video: a downloaded file
     * opens in VideoViewActivity, and a missing file brings up the download offer.
     */
    final void playAudioOrVideo() {
        if (details.getAudio() != null) {
            if (mediaPlayerConnection != null) {
                if (mediaPlayerConnection.isPlaying()) {
                    stopPlayback();
                } else {
                    togglePlayback();
                }
            }
        } else {
            OfflineFileName filename = new OfflineFileName(getMediaUrl());
            File file = filename.getFile(this);
            if (file != null && file.exists()) {
                Intent intent = new Intent(DetailsTabActivity.this, VideoViewActivity.class);
                intent.putExtra("VIDEO_URI", file.getAbsolutePath());

                DetailsTabActivity.this.startActivity(intent);
            } else {
                showDownloadDialog(filename);
            }
        }
    }

    private String getMediaUrl() {
        // Audio is preferred. The video URL is used only when there is no audio.
        return details.getAudio() != null ? details.getAudio() : details.getVideo();
    }

    @Override
    public void onResult(ActivityResultListener listener) {
        shareHandler = listener;
    }

    @Override
    public void onTabChanged(String activeTabTitle) {
        // The argument is compared with the enum name of the DETAILS tab. The player view is
        // visible only on that tab and is removed from the layout on all other tabs.
        if (mediaPlayerView != null) {
            mediaPlayerView.setVisibility(activeTabTitle.equals(TourDetailTab.DETAILS.name()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds a proximity alert for the given highlights and binds the local location service with
     * it. The connection is kept for the unbind in onDestroy.
     */
    public void bindLocationService(Set<TourOrPoi> highlights) {
        ProximityAlert proximity = new ProximityAlert(highlights);
        proximity.setNotificationIcon(R.drawable.ic_notify_reached_audio_station);

        localServiceConnection = new ProximityServiceConnection(this, proximity);
        bindService(new Intent(DetailsTabActivity.this, LocalService.class), localServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
        // The action bar is hidden while tracking is on and shown again when it is off.
        if (enabled) {
            hideActionBar();
        } else {
            showActionBar();
        }
    }

    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent payload) {
        switch (requestCode) {
            case 201:
                // A positive answer to the offline-save prompt starts the save. Every answer for
                // code 201 is reported as handled.
                if (action == DialogAction.POSITIVE) {
                    SaveOfflineLauncher.startSaveOffline(this, false);
                }
                return true;

            default:
                return super.onDialogAction(requestCode, action, payload);
        }
    }

    @Override
    public void clearRoute() {

    }

    @Override
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Uses the same priority as setupTabs: the forced tab in full screen, then the start tab, then
     * the first tab.
     */
    public void selectStartTab() {
        if (getIntent().getStringExtra("forcedSingleTabKey") != null) {
            selectTab(getIntent().getStringExtra("forcedSingleTabKey"), true);
        } else if (getIntent().getStringExtra("startTabKey") != null) {
            selectTab(getIntent().getStringExtra("startTabKey"), false);
        } else {
            selectTabAt(0);
        }
    }    

    @Override
    public String[] getItemTitles(int index) {
        // index selects a comment, and the result lists the ids of that comment's gallery images.
        // Each entry of getComments() must be a Comment, and index must be within range.
        Comment comment = (Comment) details.getComments().get(index);
        String[] item = new String[comment.getGalleryImages().size()];

        for (int i = 0; i < comment.getGalleryImages().size(); i++) {
            item[i] = comment.getGalleryImages().get(i).getId();
        }
        return item;
    }

    @Override
    public String[] getItemDescriptions(int index) {
        // Mirrors getItemTitles, but returns each image's description instead of its id.
        Comment comment = (Comment) details.getComments().get(index);
        String[] item = new String[comment.getGalleryImages().size()];

        for (int i = 0; i < comment.getGalleryImages().size(); i++) {
            item[i] = comment.getGalleryImages().get(i).getDescription();
        }
        return item;
    }

    /**
     * Acts only when the audio guide is included and a player exists that is not yet ready. The
     * source is always a local file. When the file is missing, the user is offered a download and
     * no playback starts.
     */
    public void playMedia() {
        if (AppConfig2.isAudioguideIncluded()) {
            if (mediaPlayerConnection != null && ! mediaPlayerConnection.isPlayerReady()) {
                OfflineFileName filename = new OfflineFileName(getMediaUrl());
                File file = filename.getFile(DetailsTabActivity.this);
                if (file != null && file.exists()) {
                    mediaPlayerConnection.setSource(Uri.fromFile(file));
                } else {
                    showDownloadDialog(filename);
                }
            }
        }
    }

    /**
     * The view and its play button are set up for any media. The skip and progress listeners and
     * the service connection are set up only when there is audio.
     */
    public void initMediaPlayer() {

        mediaPlayerView = (MediaPlayerView) findViewById(R.id.detailsMediaPlayer);

        mediaPlayerView.setVisibility(View.VISIBLE);
        mediaPlayerView.setOnPlayButtonClickedListener(new DetailsTabClickListener(this));

        if (details.getAudio() != null) {
            mediaPlayerView.setOnFwdButtonClickedListener(new SkipForwardListener(this));
            mediaPlayerView.setOnBwdButtonClickedListener(new SkipBackwardListener(this));
            mediaPlayerView.setOnProgressChangedListener(new ProgressChangeListener(this));


            mediaPlayerConnection = new MediaPlayerConnection(mediaPlayerView);

            Intent intent = new Intent(this, MediaPlayerService.class);

            // Starting the service before binding keeps it running after the unbind in onStop.
            // This lets playback continue in the background.
            startService(intent);
            bindService(intent, mediaPlayerConnection, BIND_AUTO_CREATE);


            // Tries to load the downloaded audio straight away, or offers the download.
            playMedia();
        }
    }

    public DetailedTourOrPoi getDetails() {
        return details;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.details_tabactivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results go to shareHandler only after one has been registered through onResult.
        if (requestCode == 8004 && shareHandler != null) {
            shareHandler.onActivityResult(resultCode, data);
        } else if (requestCode == 432 || requestCode == 434) {
            if (ActivityResults.isResultOk(resultCode)) {
                DebugLog.info(getClass(), "forced refreshing data after new condition or comment was created");

                reloadData();
            }
        } else if (requestCode == 433) {
            if (ActivityResults.isRefreshResult(resultCode, data)) {
                DebugLog.info(getClass(), "forced refreshing data after details view closed");

                // Stored in the intent so that getUpdatePolicy returns FORCE, unless the device is
                // offline. It also stays in place for any later reloads.
                getIntent().putExtra("updatePolicy", CachePolicy.FORCE.name());
                reloadData();
            }
        } else if (requestCode == 33 && ActivityResults.isOkWithData(resultCode, data)) {
            MenuTree menuTree = data.getParcelableExtra("menu_tree");

            // If the details are already loaded, the chosen menu entry is handled now. Otherwise a
            // load is started when none exists, and a PoiLoadCallback applies the entry later.
            if (details != null) {
                PoiMenuActions.handleMenuItem(this, details, menuTree);
            } else {
                if (loadTask == null) {
                    loadTask = new PopulateTourTemplateTask(this, this);
                    loadTask.execute(new Ooi[] { ooi });
                }

                loadTask.setListener(new PoiLoadCallback(this, menuTree));
            }
        }
        // super runs for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Pauses the audio before the screen is left by going back.
        if (AppConfig2.isAudioguideIncluded()) {
            if (mediaPlayerConnection != null && mediaPlayerConnection.isPlaying()) {
                mediaPlayerConnection.pause();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = ApiCache.getInstance(this);

        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            // For a deep link, the host gives the object type and the first path segment gives the
            // key. A URI without path segments gives an empty key. headerText stays null in this
            // case, so no toolbar title is set.
            String key = "";

            List<String> segments = uri.getPathSegments();
            if (segments.size() > 0) {
                key = segments.get(0);
            }

            String group = uri.getHost();
            ooi = new Ooi(key, OoiType.getByName(group));
            
            LocationTracker.getInstance();

        } else {
            headerText = getIntent().getStringExtra("headerText");
            ooi = getIntent().<Ooi> getParcelableExtra("ooi");

        }


        // Tabs are built only on first creation, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            setupTabs();
        }

        if (headerText != null) {
            setToolbarTitle(headerText);
        }

        // Locks the screen to portrait, then releases the lock through OrientationUtils after 5000
        // ms.
        if (getIntent().getBooleanExtra("orientation_portrait", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            OrientationUtils.unlockOrientationDelayed(DetailsTabActivity.this, 5000);
        }

        receiver = new DetailsTabOoiListener(this);
        registerReceiver(receiver, receiver.createIntentFilter());

        reloadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DebugLog.debug(getClass(), "ONCREATEOPTIONSMENU");
        // Menus are inflated only once details exist. Before that, only the items that super adds
        // appear.
        if (details != null) {
            MenuInflater inflater = getMenuInflater();

            inflater.inflate(R.menu.more_menu, menu);
            inflater.inflate(R.menu.detailstabactivity_menu, menu);
            DebugLog.debug(getClass(), "CurrentObjectData != null ");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The load task is cancelled with interruption allowed. The offline task is cancelled with
        // false.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (offlineTask != null) {
            offlineTask.cancel(false);
            offlineTask = null;
        }

        if (AppConfig2.isAudioguideIncluded()) {
            // The media service is stopped only when nothing is playing, so running audio
            // continues after the screen is closed.
            if (mediaPlayerConnection != null && ! mediaPlayerConnection.isPlaying()) {
                stopService(new Intent(DetailsTabActivity.this, MediaPlayerService.class));
            }
        }

        if(localServiceConnection != null && localServiceConnection.isBound()) {
            unbindService(localServiceConnection);
        }

        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The more item opens GroupedMenuActivity with the submenu captured in
        // onPrepareOptionsMenu. The chosen entry returns as request code 33.
        if ( ! super.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.more_menu_item) {
                Intent popupMenu = new Intent(DetailsTabActivity.this, GroupedMenuActivity.class);
                popupMenu.putExtra("menu_tree", new MenuTree(moreMenuItem));

                // Display menu items
                startActivityForResult(popupMenu, 33);
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called even while details may still be null.
        PoiMenuActions.prepareMenu(this, details, menu);

        moreMenuItem = menu.findItem(R.id.details_submenu_mehr);
        // The link to the grouped menu is shown only when the "more" submenu has at least one
        // visible item.
        if (moreMenuItem != null && moreMenuItem.hasSubMenu()) {
            SubMenu menuMore = moreMenuItem.getSubMenu();
            MenuItem moreMenuLink = menu.findItem(R.id.more_menu_item);
            moreMenuLink.setVisible(menuMore.hasVisibleItems());
        }
        DebugLog.debug(getClass(), "ONPREPAREOPTIONSMENU, MenuSize: " + menu.size());
        return true;
    }

    @Override
    public void onResume() {
        // Rebinds the media connection on every resume. This pairs with the unbind in onStop.
        super.onResume();

        if (AppConfig2.isAudioguideIncluded()) {
            if (mediaPlayerConnection != null) {
                bindService(new Intent(this, MediaPlayerService.class), mediaPlayerConnection, BIND_AUTO_CREATE);
            }
        }

        // The "saveOffline" extra is read on every resume. It is a different key from
        // "save_offline", which promptOfflineSave reads.
        if (getIntent().getBooleanExtra("saveOffline", false)) {
            SaveOfflineLauncher.startSaveOffline(this, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // show_contest stops the geo-game service and opens the success screen instead of binding.
        // Otherwise a game_id binds the service.
        if (getIntent().hasExtra("show_contest")) {
            stopService(new Intent(DetailsTabActivity.this, GeoGamingService.class));
            GameNavigation.openSuccessScreen(DetailsTabActivity.this, getIntent().getStringExtra("game_id"));
        } else if (getIntent().hasExtra("game_id")) {
            bindGeoGame();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (AppConfig2.isAudioguideIncluded()) {
            if (mediaPlayerConnection != null) {
                // A connection exists only after initMediaPlayer has read details, so details is
                // set here. The player is handed to foreground playback before the unbind.
                mediaPlayerConnection.startForegroundPlayback(details.getTitle(), getIntent());

                unbindService(mediaPlayerConnection);
            }
        }

        if (geoGamingConnection != null) {
            geoGamingConnection.unbind();
        }
    }

    /**
     * A geo game id takes priority over the shown object. The result is null when neither is
     * available.
     */
    @Override
    public Ooi[] getObjects() {
        Ooi[] objects = null;
        String contestId = getIntent().getStringExtra("game_id");
        if (contestId != null) {
            DebugLog.debug(getClass(), "ooi to download is geo game " + contestId);
            objects = new Ooi[] { new Ooi(contestId, OoiType.GEOGAME) };
        } else if (ooi != null) {
            objects = new Ooi[] { ooi };
        }

        return objects;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

}
