/*
 * Screen for recording or viewing a GPS track in statistics, map, waypoint and image tabs, backed
 * by a TrackRecorderService that is both started and bound. The service gets the launch intent's
 * extras, binds through TrackingServiceConnection and is reached through the recorder field, which
 * the overridden unbindService clears. Recorder callbacks for points, altitude, state and loaded
 * tracks update the map fragment, the details tab and the options menu. Restarting, a new intent
 * and onDestroy each stop or unbind the service, so most methods check recorder for null first.
 */
package de.mirorix.tracking;

import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.bundles.MenuTree;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.fragments.TrackDetailListFragment;
import de.mirorix.fragments.DetailTabFragment;
import de.mirorix.fragments.GpxTrackListener;
import de.mirorix.fragments.TourDetailTab;
import de.mirorix.fragments.TrackingListener;
import de.mirorix.fragments.TrackingMapFragment;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.DialogAction;
import de.mirorix.images.GalleryIntents;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.saveoffline.OoiSource;
import de.mirorix.tools.AltitudeListener;
import de.mirorix.ui.FragmentTab;
import de.mirorix.ui.TabSelectionListener;
import de.mirorix.ui.TabsActivity;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;
import de.mirorix.util.FileUtils;
import de.mirorix.util.FullscreenAdManager;
import de.mirorix.util.PoiMenuActions;
import de.mirorix.util.TextHelper;
import de.mirorix.views.TitleInputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Implements the recorder's listener and control interfaces itself, so the service, dialogs and
 * fragments all call back into this one activity.
 */
public class TrackingTabActivity extends TabsActivity implements View.OnClickListener, TrackingListener, TabSelectionListener, OoiSource, AltitudeListener, TrackListener, RecordingControl, TrackLoadListener {
    private TrackingServiceConnection serviceConnection;
    /**
     * Package-visible so ImageSaveListener can read the last location. It is null before binding
     * and after any unbind.
     */
    TrackRecorderService recorder;
    /**
     * Set by restartRecording. onTrackReady consumes it by calling stopRecording once the
     * restarted service delivers its track, then clears it.
     */
    private boolean restarting;
    private ActionMode actionMode;
    /**
     * Set by onNewIntent, so the next onResume switches back to the first tab.
     */
    private boolean pendingResume;
    /**
     * Kept from onPrepareOptionsMenu, so the more item can build a MenuTree from this submenu.
     */
    private MenuItem submenuItem;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setupTabs();
        setToolbarTitle(R.string.Track_aufzeichnen);
        restarting = false;
        pendingResume = false;
        serviceConnection = new TrackingServiceConnection(this);

        // The service receives all launch extras. For an external ACTION_VIEW with data, it also
        // gets the openedExternal flag, the data URI as a string and the ooi parcelable.
        Intent intent = new Intent(this, TrackRecorderService.class);
        intent.putExtras(getIntent());
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW) && getIntent().getData() != null) {
            intent.putExtra("openedExternal", true);
            intent.putExtra("dataUriString", getIntent().getData().toString());
            intent.putExtra("ooi", (Parcelable) getIntent().getParcelableExtra("ooi"));
        }
        // Starting before binding with flags 0 lets the service run on its own, so it can outlive
        // this activity while recording (see onDestroy). A bind with flags 0 does not create the
        // service.
        startService(intent);

        bindService(intent, serviceConnection, 0);
        if (AppConfig2.isAdmobIncluded()) {
            new FullscreenAdManager(this);
        }
    }
    
    /**
     * Shown with dialog id 2, whose positive button onDialogAction answers by reopening with track
     * index 0.
     */
    final void showLinkHint() {
        showCustomDialog(2, AlertDialogFragment.builder().setTitle(R.string.Hinweis).setMessage(R.string.Einzelne_Tracks_werden_systemisch_bedingt_per_Luftlinie_miteinander_verbunden_).setPositiveButton(R.string.ok));
    }
    
    private TrackingMapFragment getMapFragment() {
        return (TrackingMapFragment) findFragmentByTag(TourDetailTab.MAP.name());
    }
    
    /**
     * ImageSaveListener, passed to create, receives the entered title and adds the image with its
     * location and heading to the track.
     */
    private void showImageDialog(GPXImage img) {
        TitleInputDialog.create(this, new ImageSaveListener(this, img)).setSaveListener(new ImageDeleteListener(this, img)).setCancelListener(new ImageTitleValidator(this)).setTitle(R.string.Bild_Titel).show();
    }
    
    /**
     * Track data is refreshed first, so the default name reflects the current length and movement
     * time: prefix, formatted distance, then the duration in parentheses. The movement time is
     * divided by 60 and rounded, e.g. 150 gives 2.5, which rounds to 3.
     */
    private void showWaypointDialog(GPXWaypoint waypoint) {
        recorder.updateTrackData();
        String prefix = getString(R.string.Wegpunkt);
        String dist = DistanceFormatter.toDistance(recorder.getTrack().getLength()).getFormatted();
        String dura = DurationFormatter.formatDuration(DurationFormat.HH_MM_h_m, Math.round(recorder.getTrack().getMovementTime() / 60.));
        String defaultName = prefix + " " + dist + " (+ " + dura + ")";
        TitleInputDialog.create(this, new WaypointNameCallback(this, waypoint)).setTitle(R.string.Wegpunkt_Titel).setInputTextSize(2, 15f).setSaveButtonText(R.string.Uebernehmen).setInputText(defaultName).show();
    }
    
    /**
     * The current fragment is cast to GpxTrackListener, so every tab fragment must implement it; a
     * null fragment is skipped.
     */
    private void setDetailsTrack(GPXTrack track) {
        GpxTrackListener detailsListener = (GpxTrackListener) getCurrentFragment();
        if (detailsListener != null) { detailsListener.onTrackLoaded(track); }
    }
    
    /**
     * Replaces the service: the old one is stopped and unbound, and a fresh one is started and
     * bound, optionally with a geometry template path. Setting restarting makes onTrackReady call
     * stopRecording once the new track arrives.
     */
    void restartRecording(String tempPath) {
        setToolbarTitle("");
        restarting = true;
        Intent intent = new Intent(this, TrackRecorderService.class);
        if (tempPath != null) { intent.putExtra("geometryTemplate", tempPath); }
        // stopSelf has to run before the unbind, while recorder is still set, because the
        // overridden unbindService nulls that field.
        if (recorder != null) { recorder.stopSelf(); }
        unbindService(serviceConnection);
        startService(intent);
        bindService(intent, serviceConnection, 0);
    }

    /**
     * Shows the ascent gathered so far in the map's info bar, with empty side texts. Nothing
     * happens while the map tab has no fragment.
     */
    private void showAscent(int ascent) {
        TrackingMapFragment mapTab = getMapFragment();
        if (mapTab != null) { mapTab.setInfoBarText("", getString(R.string.Bisher_gesammelt).concat(": ").concat(ascent + " ").concat(getString(R.string.Hoehenmeter)), ""); }
    }
    
    /**
     * reloadResult flags the caller's result for refresh. It is used when images or the first
     * recorded point change what the caller should show.
     */
    void refreshTrack(boolean reloadResult) {
        setDetailsTrack(getTrack());
        if (reloadResult) { ActivityResults.setRefreshResultIfCalled(this); }
    }
    
    /**
     * Starts a new instance with the current extras plus the chosen trackIndex, repeating the
     * external-view flags, so it loads that track of the same data. This instance is not finished
     * here.
     */
    final void reopenWithTab(int index) {
        Intent result = new Intent(this, TrackingTabActivity.class);
        result.putExtras(getIntent());
        result.putExtra("trackIndex", index);
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW) && getIntent().getData() != null) {
            result.putExtra("openedExternal", true);
            result.putExtra("dataUriString", getIntent().getData().toString());
        }
        startActivity(result);
    }

    /**
     * Shown instead of leaving while the recorder is recording; the screen stays open.
     */
    private void showRecordingDialog() {
        showDialogWithButtons(-2, R.string.Aufzeichnung_laeuft, R.string.Die_Aufzeichnung_wird_im_Hintergrund_fortgesetzt_, R.string.ok, R.string.Zurueck, true);
    }
    
    /**
     * Asks only when the track has geometry but no activity id, using dialog id 1. It returns
     * whether the dialog was shown, so callers leave only on false.
     */
    private boolean confirmFinish() {
        GPXTrack track = getTrack();
        boolean showDialog = (track != null && track.hasGeometry() && !TextHelper.isNotBlank(track.getActivityId()));
        if (showDialog) { showDialogWithButtons(1, R.string.Aufzeichnung_abschliessen, R.string.Noch_keine_Tour_Aktivitaet_eingegeben_, R.string.Ja, R.string.Nein, false); }
        return showDialog;
    }
    
    /**
     * Does nothing when no recorder is bound, so the service is then neither stopped nor unbound.
     */
    final void stopRecorderService() {
        if (recorder != null) {
            recorder.stopSelf();
            unbindService(serviceConnection);
            recorder = null;
        }
    }
    
    /**
     * While recording, back only shows the info dialog. Otherwise the screen closes, unless
     * confirmFinish put up its dialog, whose answer onDialogAction handles as id 1.
     */
    public void onBackPressed() {
        if (recorder != null && recorder.isRecording()) { showRecordingDialog(); }
        else if (!confirmFinish()) {
            stopRecorderService();
            finish();
        }
    }

    /**
     * Builds the tabs in the order of the resource array. Names that fromName does not resolve,
     * and types without a case, are skipped. The intent's startTabKey is handed to addTabs
     * together with the built tabs.
     */
    private void setupTabs() {
        String[] specs = getResources().getStringArray(R.array.tab_order_details_trackrecord);
        List<FragmentTab> inflatedTabs = new ArrayList<>();
        if (specs != null && specs.length > 0) {
            for (String spec : specs) {
                TourDetailTab tabType = TourDetailTab.fromName(spec);
                if (tabType == null) { continue; }
                Bundle arguments = new Bundle();
                switch (tabType) {
                    case TRACK_STATISTIC: 
                        arguments.putString("IDetailsFragment-tabtype", tabType.name());
                        inflatedTabs.add(new FragmentTab(getString(R.string.Statistik), tabType.name(), DetailTabFragment.class, arguments));
                        break;
                    case MAP:
                        // Only the map tab receives ooi_layer_info, copied from the launch intent
                        // when present.
                        if (getIntent() != null && getIntent().hasExtra("ooi_layer_info")) { arguments.putParcelable("ooi_layer_info", getIntent().getParcelableExtra("ooi_layer_info")); }
                        inflatedTabs.add(new FragmentTab(getString(R.string.Karte), tabType.name(), TrackingMapFragment.class, arguments));
                        break;
                    case WAYPOINTS:
                        arguments.putString("IDetailsFragment-tabtype", tabType.name());
                        inflatedTabs.add(new FragmentTab(getString(R.string.Wegpunkte), tabType.name(), TrackDetailListFragment.class, arguments));
                        break;
                    case IMAGES:
                        arguments.putString("IDetailsFragment-tabtype", tabType.name());
                        inflatedTabs.add(new FragmentTab(getString(R.string.Bilder), tabType.name(), TrackDetailListFragment.class, arguments));
                        break;
                    default: break;
                }
            }
        }
        addTabs(getIntent().getStringExtra("startTabKey"), inflatedTabs.toArray(new FragmentTab[inflatedTabs.size()]));
        addSelectionListener(this);
    }
    
    /**
     * RouteSavedCallback receives the entered track name.
     */
    private void showTrackNameDialog() {
        TitleInputDialog.create(this, new RouteSavedCallback(this)).setTitle(R.string.Tourname).show();
    }

    /**
     * Writes the track through recorder.persistTrack. It is called when the statistics tab opens
     * and after waypoints are deleted, and it is synchronized on this activity together with
     * saveRecordingState.
     */
    private synchronized void pauseRecording() {
        if (recorder != null) { recorder.persistTrack(); }
    }
    
    /**
     * Refreshes the recorder's track data before the grouped menu opens.
     */
    private synchronized void saveRecordingState() {
        if (recorder != null) { recorder.updateTrackData(); }
    }
    
    /**
     * Null while no recorder is bound.
     */
    public GPXTrack getTrack() {
        return (recorder == null) ? null : recorder.getTrack();
    }

    /**
     * The submenu exists only when onCreateOptionsMenu found a track, that is a bound recorder. It
     * stays after an unbind, so the state below comes from getState, which gives STOPPED then.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (recorder != null) { PoiMenuActions.prepareMenu(this, getTrack(), menu); }
        
        submenuItem = menu.findItem(R.id.details_submenu_mehr);
        if (submenuItem != null && submenuItem.hasSubMenu()) {
            SubMenu subMenu = submenuItem.getSubMenu();
            MenuItem templateMenuItem = subMenu.findItem(R.id.details_menu_als_vorlage_verwenden);
            if (templateMenuItem != null) { templateMenuItem.setVisible(getState() == RecordingState.STOPPED); }
            // The more item shows only when the submenu has a visible entry and the track has a
            // geolocation.
            menu.findItem(R.id.more_menu_item).setVisible(subMenu.hasVisibleItems() && getTrack() != null && getTrack().hasGeolocation());
        }
        return true;
    }

    /**
     * Anything other than OK with data is ignored. Request 33 is the grouped menu started from
     * onOptionsItemSelected; 771 and 2 are handled in the branches below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ActivityResults.isOkWithData(resultCode, data)) { return; }
        
        if (requestCode == 33) {
            MenuTree tree = data.getParcelableExtra("menu_tree");
            PoiMenuActions.handleMenuItem(this, getTrack(), tree);
        } else if (requestCode == 771) {
            Uri path = data.getData();
            // Only a URI whose path names an existing file becomes an image. Its id is the full
            // URI string, which ImageDeleteListener, onClick and addWaypoints turn back into a
            // file.
            if (path != null && new File(path.getPath()).exists()) {
                GPXImage img = new GPXImage();
                img.setId(path.toString());
                showImageDialog(img);
            }
        } else if (requestCode == 2) {
            MenuTree tree = data.getParcelableExtra("menu_tree");
            // With a bound recorder, the tree's metadata is applied and the resulting track is
            // saved in a background task. Without a recorder, the service is released and the
            // screen closes.
            if (recorder != null) {
                GPXTrack newTrack = recorder.applyTreeMetadata(tree);
                new TrackSaveTask(this).attachProgressCallback(new TrackSaveCallback(this)).execute(newTrack);
            } else {
                stopRecorderService();
                finish();
            }
        }
    }

    /**
     * Intents flagged fromNotification only reach super. Any other intent clears the map markers,
     * replaces the current intent, restarts the service the same way onCreate starts it, and flags
     * a switch to the first tab on resume.
     */
    public void onNewIntent(Intent newIntent) {
        if (!newIntent.getBooleanExtra("fromNotification", false)) {
            TrackingMapFragment trackingFragment = getMapFragment();
            if (trackingFragment != null) { trackingFragment.getMarkerManager().reset(); }
            setIntent(newIntent);
            pendingResume = true;
            
            // Same stop-then-unbind order as restartRecording, because unbindService clears
            // recorder.
            if (recorder != null) { recorder.stopSelf(); }
            unbindService(serviceConnection);

            Intent intent = new Intent(this, TrackRecorderService.class);
            intent.putExtras(newIntent);
            if (newIntent.getAction() != null && newIntent.getAction().equals(Intent.ACTION_VIEW) && newIntent.getData() != null) {
                intent.putExtra("openedExternal", true);
                intent.putExtra("dataUriString", newIntent.getData().toString());
            }
            startService(intent);

            bindService(intent, serviceConnection, 0);
        }
        super.onNewIntent(newIntent);
    }
    
    /**
     * Clicked views carry a waypoint id as a String tag. The matching item is removed from the
     * combined item list and from its typed list, and an image also loses its file.
     */
    public void onClick(View v) {
        boolean imageRemoved = false;
        if (v.getTag() == null || !(v.getTag() instanceof String)) { return; }
        GPXTrack track = getTrack();
        String id = (String) v.getTag();
        // The loop breaks right after the first removal, so index shifts caused by remove never
        // affect it.
        for (int i = 0; i < track.getGpxItems().size(); i++) {
            if (!track.getGpxItems().get(i).getId().equals(id)) { continue; }
            GPXWaypoint theWaypoint = track.getGpxItems().remove(i);
            if (theWaypoint instanceof GPXImage) {
                imageRemoved = true;
                track.getGpxImages().remove(theWaypoint);
                FileUtils.toFile(theWaypoint.getId()).delete();
            } else {
                track.getGpxWaypoints().remove(theWaypoint);
            }
            break;
        }
        // Only removing an image flags the result for refresh. The details tab reloads in every
        // case, even when no id matched.
        refreshTrack(imageRemoved);
    }
    
    public void onResume() {
        super.onResume();
        // Consumes the flag from onNewIntent. The first tab is selected only when another tab is
        // showing, and the flag is cleared either way.
        if (pendingResume && getSelectedTabPosition() != 0) { selectTabAt(0); }
        pendingResume = false;
    }

    /**
     * The menus are inflated only when a track exists. onTrackReady and the first recorded point
     * call supportInvalidateOptionsMenu to build them later.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getTrack() != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.more_menu, menu);
            inflater.inflate(R.menu.detailstabactivity_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home follows onBackPressed, but ends with handleHomeSelected instead of finish; when a
     * dialog was shown it returns true. The more item refreshes track data and opens the grouped
     * menu with request code 33. Any other item returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isHomeItem(item)) {
            if (recorder != null && recorder.isRecording()) {
                showRecordingDialog();
            } else if (!confirmFinish()) {
                stopRecorderService();
                return handleHomeSelected(item);
            }
        } else if (item.getItemId() == R.id.more_menu_item) {
            saveRecordingState();
            Intent i = new Intent(this, GroupedMenuActivity.class);
            i.putExtra("menu_tree", new MenuTree(submenuItem));
            startActivityForResult(i, 33);
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * While recording, the service is only unbound, so it keeps running after this activity is
     * gone. Otherwise it is stopped as well.
     */
    public void onDestroy() {
        if (recorder != null) {
            if (!recorder.isRecording()) {
                stopRecorderService();
            }
            else {
                unbindService(serviceConnection);
            }
        }
        super.onDestroy();
    }
    
    @Override
    public void resumeRecording() {
        // Forwards to recorder.stopRecording and does nothing while unbound.
        if (recorder != null) { recorder.stopRecording(); }
    }
    
    /**
     * Remembers the action mode so onTabChanged can finish it when the tab changes. A started mode
     * gets a fixed title.
     */
    public ActionMode startSupportActionMode(@NonNull ActionMode.Callback callback) {
        actionMode = super.startSupportActionMode(callback);
        if (actionMode != null) actionMode.setTitle(R.string.Bearbeiten);
        return actionMode;
    }
    
    /**
     * Dialog 2 is the link hint, where OK reopens with track index 0. Dialog 1 is the confirmation
     * from confirmFinish: positive opens the item menu for the track, and any other answer stops
     * the service and leaves. Dialog 3 finishes on negative, or stops the service and recreates on
     * positive. Ids 1 and 3 return true without calling super.
     */
    @Override
    public boolean onDialogAction(int id, DialogAction action, Intent params) {
        boolean callback = true;
        switch (id) {
            case 2:
                if (action == DialogAction.POSITIVE) { reopenWithTab(0); }
                callback = super.onDialogAction(id, action, params);
                break;
            case 1:
                if (action == DialogAction.POSITIVE) { TrackingUtil.openMenuForOoi((BaseActivity) this, getTrack()); }
                else {
                    stopRecorderService();
                    finish();
                }
                break;
            case 3:
                if (action == DialogAction.NEGATIVE) { finish(); }
                else if (action == DialogAction.POSITIVE) {
                    stopRecorderService();
                    recreate();
                }
                break;
            default:
                callback = super.onDialogAction(id, action, params);
                break;
        }
        return callback;
    }

    /**
     * A one-element array holding the track, or null while no track is loaded.
     */
    public Ooi[] getObjects() {
        GPXTrack track = getTrack();
        return track != null ? new Ooi[] {track} : null;
    }

    public boolean isAvailable() {
        return true;
    }
    
    @Override
    public boolean isRecording() {
        // True once a bound recorder has a last location, whatever its recording state.
        // discardRecording, saveRecording and ImageSaveListener rely on that location.
        return recorder != null && recorder.getLastLocation() != null;
    }
    
    /**
     * Hides the action bar while tracking is on and shows it again when it is off.
     */
    public void setTrackingEnabled(boolean turnedOn) {
        if (turnedOn) { hideActionBar(); }
        else { showActionBar(); }
    }
    
    /**
     * The first point (a vector of size 1) rebuilds the menu and reloads the details tab with a
     * result refresh. Every point is passed to the map fragment if one exists.
     */
    public void onPointRecorded(Vector<Location> points, Location last) {
        if (points.size() == 1) {
            supportInvalidateOptionsMenu();
            refreshTrack(true);
        }
        TrackingMapFragment mapTab = getMapFragment();
        if (mapTab != null) { mapTab.onTrackPointAdded(getTrack(), points, last); }
    }

    /**
     * Altitude started and changed both show the current value as ascent in the map info bar;
     * stopped hides the bar.
     */
    public void onAltitudeChanged(int altitude) {
        showAscent(altitude);
    }
    
    public void onAltitudeStarted(int altitude) {
        showAscent(altitude);
    }
    
    public void onAltitudeStopped(int altitude) {
        TrackingMapFragment mapFragment = getMapFragment();
        if (mapFragment != null) { mapFragment.hideInfoBar(); }
    }
    
    /**
     * A null track shows the import error dialog. A non-track object opens DetailsTabActivity
     * without animation and closes this screen. A track sets the title, rebuilds the menu and
     * feeds the details tab.
     */
    public void onTrackReady(GPXTrack track) {
        if (track == null) {
            showNegativeDialog(R.string.Fehler_beim_Importieren, R.string.Die_GPX_Datei_konnte_nicht_gelesen_werden);
        } else if (track.getType() != OoiType.TRACK) {
            Intent intent = new Intent(this, DetailsTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("ooi", track);
            startActivity(intent);
            finish();
        } else {
            setToolbarTitle(track.getTitle());
            supportInvalidateOptionsMenu();
            setDetailsTrack(track);
            // After restartRecording, the first loaded track triggers stopRecording once, which
            // for a track with an id opens the chooser with three entries.
            if (restarting) {
                stopRecording();
                restarting = false;
            }
        }
    }

    /**
     * Overridden so every unbind also detaches this activity. The recorder loses its listener and
     * track saver, receives null through addTrackPoint, and the field becomes null.
     */
    public void unbindService(ServiceConnection serviceConnection) {
        super.unbindService(serviceConnection);
        if (recorder != null) {
            recorder.removeListener(this);
            recorder.setTrackSaver(null);
            recorder.addTrackPoint(null);
            recorder = null;
        }
    }
    
    /**
     * Passes the new state to the map and rebuilds the options menu, whose template item shows
     * only in STOPPED.
     */
    public void onStateChanged(RecordingState state) {
        TrackingMapFragment mapFragment = getMapFragment();
        if (mapFragment != null) { mapFragment.onTrackingStateChanged(state); }
        invalidateOptionsMenu();
    }
    
    public RecordingState getState() {
        // Reports STOPPED while no recorder is bound.
        return (recorder != null) ? recorder.getRecordingState() : RecordingState.STOPPED;
    }

    public void onTabChanged(String type) {
        // Opening the statistics tab persists the track, and any tab change ends an open action
        // mode.
        if (type.equals(TourDetailTab.TRACK_STATISTIC.name())) { pauseRecording(); }
        if (actionMode != null) { actionMode.finish(); }
    }
    
    /**
     * Treats the given waypoints as deleted: images leave the image list and the file of every id
     * is deleted. If the cover id was among them, the first remaining image becomes the cover, or
     * null when none remain, and the result is flagged; e.g. with images a and b, deleting a makes
     * b the cover. A non-empty collection then persists the track.
     */
    public void addWaypoints(Collection<GPXWaypoint> newWaypoints) {
        GPXTrack track = getTrack();
        for (GPXWaypoint obsoleteWaypoint : newWaypoints) {
            if (obsoleteWaypoint instanceof GPXImage) {
                track.getGpxImages().remove(obsoleteWaypoint);
            }
        }
        Set<String> deletedIds = new HashSet<>();
        for (GPXWaypoint waypoint : newWaypoints) {
            deletedIds.add(waypoint.getId());
            FileUtils.toFile(waypoint.getId()).delete();
        }
        if (track.getImageId() != null && deletedIds.contains(track.getImageId())) {
            if (track.getGpxImages().size() > 0) {
                track.setImageid(track.getGpxImages().get(0).getId());
            } else {
                track.setImageid(null);
            }
            ActivityResults.setRefreshResultIfCalled(this);
        }
        if (deletedIds.size() > 0) { pauseRecording(); }
    }

    public void removeWaypoints(Collection<GPXWaypoint> waypoints) {
        // Removes the given waypoints from the track's typed waypoint list by equality.
        getTrack().getGpxWaypoints().removeAll(waypoints);
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void onEmpty() {
        onTrackReady(null); // creates an error message
    }

    /**
     * Lists the titles of several found tracks for the user to choose from. TrackImportListener
     * maps the picked index to the link hint or to a reopen with that trackIndex.
     */
    public void onTracksReady(List<GPXTrack> tracks) {
        List<String> entries = new ArrayList<>();
        for (GPXTrack track : tracks) { entries.add(track.getTitle()); }
        showDialogWithListener(AlertDialogFragment.builder().setTitle(R.string.Welchen_Track_moechten_Sie_importieren_).setItems(entries).setNegativeButton(R.string.Abbrechen).setCancelable(true), new TrackImportListener(this));
    }
    
    public void startRecording() {
        // Only calls recorder.isResumable, and only when a recorder is bound.
        if (recorder != null) { recorder.isResumable(); }
    }
    
    public void suspendRecording() {
        // Pauses through the recorder when one is bound.
        if (recorder != null) {recorder.pauseRecording(); }
    }
    
    public void clearRoute() {
    }
    
    public void onElapsedSeconds(int status) {
    }
    
    public void onLocationUpdate(Location location) {
    }
    
    public BaseActivity getHost() {
        return this;
    }
    
    /**
     * Without mounted external storage, only a long toast appears. A track without an id asks for
     * a name through RouteSavedCallback. A track with an id offers three entries, whose choice
     * ActivityResultHandler handles.
     */
    public void stopRecording() {
        if (!ExternalStorageDirectories.isExternalStorageMounted()) {
            Toast.makeText(this, R.string.Das_Tracking_konnte_nicht_gestartet_werden_Bitte_uberpruefen_Sie_die_Verfuegbarkeit_Ihres_externen_Telefonspeichers, Toast.LENGTH_LONG).show();
            return;
        }
        GPXTrack track = getTrack();
        if (track == null || track.getId() == null) {
            showTrackNameDialog();
        } else {
            showDialogWithListener(AlertDialogFragment.builder().setTitle(R.string.Aufzeichnen).setMessage(R.string.Neue_Tour_aufzeichnen__Tour_fortsetzen_oder_diese_Tour_als_Vorlage_verwenden_).setItems(Arrays.asList(getString(R.string.Neu), getString(R.string.Fortsetzen), getString(R.string.Vorlage))).setNegativeButton(R.string.Abbrechen).setCancelable(true), new ActivityResultHandler(this));
        }
    }
	    
    /**
     * Opens the camera chooser only once a location is known; otherwise a short toast appears.
     */
    public void discardRecording() {
        if (isRecording()) {
            GalleryIntents.showCameraChooser(this);
        } else {
            Toast.makeText(this, R.string.GPS_nicht_verfuegbar, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The new waypoint's id is the current time in milliseconds as text; the dialog then lets the
     * user name it, and without a location a short toast appears instead.
     */
    public void saveRecording() {
        if (isRecording()) {
            GPXWaypoint waypoint = new GPXWaypoint();
            waypoint.setId(Long.toString(System.currentTimeMillis()));
            showWaypointDialog(waypoint);
        } else {
            Toast.makeText(this, R.string.GPS_nicht_verfuegbar, Toast.LENGTH_SHORT).show();
        }
    }
    
}
