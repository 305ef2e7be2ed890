/*
 * Serves as the start screen: it shows the navigation menu from AppConfig2, sets info button and
 * footer visibility by orientation, and on a fresh start without saved state runs the startup
 * work. That work tracks install and start, settles the offline compat flag, offers or announces
 * additional media downloads, asks about GPS, clears every tree type's search filters, and starts
 * conversion, login, header collection, the update check and a throttled menu refresh. Dialog
 * results come back through onDialogAction under WHAT_ALERT or WHAT_GPS. Download requests
 * re-enter through onNewIntent, and a CompatibilityService binding is held from onStart to onStop.
 */
package de.mirorix.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.api.CompatibilityService;
import de.mirorix.api.TourDataManager;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.LayoutConfigs;
import de.mirorix.application.MenuLayoutConfig;
import de.mirorix.application.Services;
import de.mirorix.community.CommunityActions;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.images.StateTintDrawable;
import de.mirorix.location.LocationTracker;
import de.mirorix.navigation.ImpressumMenuLink;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.objects.TreeType;
import de.mirorix.saveoffline.OfflineFilesDownloadTask;
import de.mirorix.saveoffline.OfflineFileName;
import de.mirorix.saveoffline.OfflineStorageManager;
import de.mirorix.tools.ContentCollectorService;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;
import de.mirorix.util.DebugLog;
import de.mirorix.util.UpdateChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainActivity extends NavigationBaseActivity implements View.OnClickListener {

    /**
     * Info button container; it only gets a click listener, and can only be made visible, when the
     * app has no impressum.
     */
    private LinearLayout infoLayout;
    private View footerView;

    /**
     * Read through getAppSettings(), which updateLayout uses, so it must be assigned before
     * updateLayout runs in onCreate.
     */
    private LayoutConfigs appSettings;

    /**
     * Request code under which the start message dialog reports back to onDialogAction.
     */
    private static final int WHAT_ALERT = 1;

    /**
     * Request code under which the GPS dialog reports back to onDialogAction.
     */
    private static final int WHAT_GPS = 2;

    TourDataManager syncManager;

    ApiCache apiService;

    /**
     * Created in onCreate, bound in onStart and unbound in onStop.
     */
    private CompatibilityServiceConnection serviceConnection;

    /**
     * Set only when onNewIntent resumes a paused download; onStop pauses it when present.
     */
    OfflineFilesDownloadTask offlineTask;

    /**
     * Acts only while offline functionality is included and isCheckCompatMode() is true, and each
     * branch ends with the check flag cleared, so the check runs at most once. onCreate passes
     * newInstall as inMaintenanceScreen: a new install only clears the flag, while a later start
     * turns compat mode on exactly when old tile databases are found.
     */
    private void checkOfflineCompatMode(boolean inMaintenanceScreen) {
        if (AppConfig2.getOptionsProvider().isOfflineFunctionalityIncluded() && Services.getOfflineStoragePreferences().isCheckCompatMode()) {

            if (inMaintenanceScreen) {
                Services.getOfflineStoragePreferences().setCheckCompatMode(false);
            } else {
                if (Services.getOfflineStoragePreferences().isCheckCompatMode()) {
                    // remember whether old databases exist and mark the check as done
                    DebugLog.debug(this.getClass(), "checkOfflineCompatMode: count old databases: " + OfflineStorageManager.findOldTileDatabases().size());
                    Services.getOfflineStoragePreferences().setUseCompatMode(!OfflineStorageManager.findOldTileDatabases().isEmpty());
                    Services.getOfflineStoragePreferences().setCheckCompatMode(false);
                }
            }
        } else {
            // Without offline functionality, or with the check already done, the flag is set false
            // so later starts skip it.
            Services.getOfflineStoragePreferences().setCheckCompatMode(false);
        }
    }

    /**
     * The message reads "continue" if a download was paused and "start" otherwise; the answer goes
     * to OfflineDownloadResultListener, which receives the file names, and the checkbox lets the
     * user stop further prompts.
     */
    private void confirmDownload(OfflineFileName[] offlineFileNames) {
        int resId = Services.getDownloadPreferences().isDownloadPaused() ? R.string.download_audio_continue_msg : R.string.download_audio_start_msg;
        showDialogWithListener(AlertDialogFragment.builder().setMessageId(resId).setShowCheckbox(true)
                .setCheckboxTextId(R.string.Diesen_Hinweis_nicht_mehr_zeigen).setPositiveButtonId(R.string.Herunterladen)
                .setNegativeButtonId(R.string.Nein), new OfflineDownloadResultListener(MainActivity.this, offlineFileNames));

    }

    @SuppressWarnings("deprecation")
    private void showDownloadNotification(boolean newBuild) {
        try {
            if (newBuild) {
                if (AppConfig2.hasAdditionalMedia()) {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("DownloadUrls", AppConfig2.getAdditionalMedia());
                    int notifyTitle;
                    // Title says media when both audio and video guides are included, audio when
                    // only audio is, and video in every other case.
                    if (AppConfig2.isAudioguideIncluded() && AppConfig2.isVideoguideIncluded()) {
                        notifyTitle = R.string.Zusaetzliche_Medieninhalte;
                    } else if (AppConfig2.isAudioguideIncluded()) {
                        notifyTitle = R.string.Zusaetzliche_Audioinhalte;
                    } else {
                        notifyTitle = R.string.Zusaetzliche_Videoinhalte;
                    }

                    // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of a matching
                    // pending intent, so a tap carries the current media list.
                    Notification downloadNotification = NotificationHelper.createNotificationBuilder(getApplicationContext(), R.drawable.ic_notify_download)
                            .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentTitle(getString(notifyTitle))
                            .setContentText(getString(R.string.download_now_msg)).setContentIntent(PendingIntent.getActivity
                                    (this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build();
                    // The notification id is the number of media entries; for example, three
                    // entries are posted under id 3.
                    manager.notify(AppConfig2.getAdditionalMedia().length, downloadNotification);

                } else {
                    // A new install without additional media throws here and reaches the catch
                    // below, which only prints the trace, so no notification is posted.
                    throw new Resources.NotFoundException("Array was found but is broken or empty");
                }
            } else {
                if (AppConfig2.hasAdditionalMedia() && Services.getDownloadPreferences().shouldAskAgain()) {
                    confirmDownload(OfflineFileName.fromEncodedNames(AppConfig2.getAdditionalMedia()));
                } else if (getIntent().getStringArrayExtra("DownloadUrls") != null || getIntent().hasExtra("DownloadPaused")) {
                    onNewIntent(getIntent());
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts ContentCollectorService with the uri and title of the autostart collector node; when
     * there is no such node, nothing is started.
     */
    private void loadHeaderText() {
        NavigationItem headerNode = AppConfig2.findAutostartCollector();

        if (headerNode != null) {
            Intent intent = new Intent(this, ContentCollectorService.class);
            intent.putExtra("collector_uri", headerNode.getUri());
            intent.putExtra("collector_name", headerNode.getTitle());
            startService(intent);
        }
    }

    private void showGpsDialog() {
        showCustomDialog(WHAT_GPS, AlertDialogFragment.builder().setMessageId(R.string.gps_disabled_msg).setPositiveButtonId(R.string.gps_settings)
                .setNegativeButtonId(R.string.Abbrechen).setCancelable(true));

    }

    /**
     * Shows the start message as an HTML dialog with a don't-show-again box under WHAT_ALERT; if
     * UTF-8 decoding throws, the undecoded resource string is shown instead.
     */
    final void showStartMessage() {
        // the message is stored URL-encoded
        String str = getString(R.string.app_start_message);
        String message;
        try {
            message = URLDecoder.decode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            message = getString(R.string.app_start_message);
            e.printStackTrace();
        }

        // show alert...
        showCustomDialog(WHAT_ALERT, AlertDialogFragment.builder().setMessage(message).setPositiveButtonId(R.string.ok).setShowCheckbox(true)
                .setCancelable(true).setSupportHtmlMessage(true).setCheckboxTextId(R.string.Diesen_Hinweis_nicht_mehr_zeigen));
    }

    @Override
    protected void updateLayout(Configuration config) {
        super.updateLayout(config);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            infoLayout.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!AppConfig2.hasImpressum()) {
                infoLayout.setVisibility(View.VISIBLE);
            }
            if (getAppSettings().isShowFooter()) {
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent data) {
        boolean stopPropagation = true;
        if (!UpdateChecker.handleUpdateDialogResult(this, requestCode, action, data)) {
            switch (requestCode) {
                case WHAT_ALERT:
                    switch (action) {
                        case POSITIVE:
                            // A checked "don't show again" box turns the start message off.
                            boolean show = !ItemSelectionIntents.getCheckboxResult(data);
                            // onCreate passes isShowIntro() to CompatibilityServiceConnection, so
                            // a checked box affects the next fresh start.
                            Services.getDownloadPreferences().setShowIntro(show);
                            break;
                        default:
                            break;
                    }
                    break;

                case WHAT_GPS:
                    switch (action) {
                        case POSITIVE:
                            // Opens the system location settings so the user can switch GPS on.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            break;
                        case NEGATIVE:
                            Toast.makeText(MainActivity.this, R.string.gps_notactivated_msg, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    stopPropagation = super.onDialogAction(requestCode, action, data);
                    break;
            }
        }
        return stopPropagation;
    }

    @Override
    public NavigationItem getNavigationRoot() {
        return AppConfig2.getNavigationMenu();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main;
    }

    @Override
    protected MenuLayoutConfig getAppSettings() {
        return appSettings.getMainMenuConfig();
    }

    @Override
    public void onClick(View v) {
        // Only infoLayout registers this activity as its click listener.
        if (v == infoLayout) {
            startActivity(new ImpressumMenuLink().createIntent(this, getString(R.string.Mehr), ""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.initFromResources(this);

        // The start message is wanted only on a fresh start, and only when the app has one and the
        // user has not turned it off; the connection receives this flag.
        serviceConnection = new CompatibilityServiceConnection(this,
                savedInstanceState == null && AppConfig2.hasAppStartMessage() && Services.getDownloadPreferences()
                        .isShowIntro());
        syncManager = TourDataManager.getInstance(this);
        apiService = ApiCache.getInstance(this);
        // Background work is scheduled only when the region filter feature is included.
        if (AppConfig2.isRegionFilterIncluded()) {
            apiService.scheduleBackgroundWork();
        }

        Resources res = getResources();
        footerView = findViewById(R.id.mainactivity_footer);

        infoLayout = (LinearLayout) findViewById(R.id.mainactivity_btn_info_layout);

        // Assigned before the info button is tinted and before updateLayout runs below, since both
        // read it.
        appSettings = AppConfig2.getStorageProvider();
        // check visibility of info button
        if (!AppConfig2.hasImpressum()) {
            infoLayout.setOnClickListener(this);
            ImageView infoView = (ImageView) findViewById(R.id.mainactivity_btn_info);
            if(infoView!=null) {
                StateTintDrawable drawable = new StateTintDrawable(R.drawable.btn_info_white, R.color.colorAccent,
                        appSettings.isBlackInfoButton() ? R.color.black : R.color.white);
                infoView.setImageDrawable(drawable);

            }

        }

        // Applies the visibility rules for the orientation at creation time.
        updateLayout(res.getConfiguration());

        // do initializations just at start up
        if (savedInstanceState == null) {
            AspectTracker aspectTracker = AspectTracker.getInstance();
            // isVirgin() stays true only until it is cleared just below, so APP_INSTALLED is
            // tracked once per install, and newInstall drives the compat check, the notification
            // and the conversion.
            boolean newInstall = Services.getAppPreferences().isVirgin();
            if (newInstall) {
                aspectTracker.trackAspect(AspectX.APP_INSTALLED);
                Services.getAppPreferences().setVirgin(false);
            }

            aspectTracker.trackAspect(AspectX.APP_STARTED);

            checkOfflineCompatMode(newInstall);
            // On a new install this posts a notification; on later starts it may show a confirm
            // dialog or replay a download intent.
            showDownloadNotification(newInstall);

            if (!LocationTracker.getInstance().isGpsEnabled()) {
                showGpsDialog();
            }

            // Every start clears filter and search for every tree type.
            final TreeType[] types = TreeType.values();
            for (TreeType t : types) {
                Services.getSearchFilterPreferences(t).setSelectedCategory(null, null);
                Services.getSearchFilterPreferences(t).setSelectedRegion(null, null);
            }

            CompatibilityService.startConversion(this, newInstall);
            CommunityActions.loginIfNeeded(this);
            loadHeaderText();
            // check for update...
            UpdateChecker.checkForUpdate(this);
            long lastUpdate = Services.getAppPreferences().getLastUpdateTime();
            long now = System.currentTimeMillis();
            // refresh the menu tree at most every 12 hours
            if ((lastUpdate + 12 * 3600000) < now) {
                new MenuUpdateTask(this).execute(new Boolean[]{false});
                Services.getAppPreferences().setLastUpdateTime(now);
            } else {
                if (!AppConfig2.getNavigationMenu().findAllByUriPrefix("menu://toptips").isEmpty()) {
                    new MenuUpdateTask(this).execute(new Boolean[]{true});
                }
            }

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        String[] urls = intent.getStringArrayExtra("DownloadUrls");
        if (urls != null) {
            confirmDownload(OfflineFileName.fromEncodedNames(urls));
            getIntent().removeExtra("DownloadUrls");
        } else if (intent.hasExtra("DownloadPaused")) {
            OfflineFileName[] offlineFileNames = OfflineFileName.fromEncodedNames(AppConfig2.getAdditionalMedia());

            this.offlineTask = new OfflineFilesDownloadTask(this, true);
            offlineTask.execute(offlineFileNames);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bind to the service to get a connection
        Intent intent = new Intent(this, CompatibilityService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binding is matched by unbindService
        // in onStop.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // Pauses a running download before leaving the foreground; the task field stays set, so a
        // later stop pauses the same task again.
        if (offlineTask != null) {
            offlineTask.pause();
        }

        // unbind from service
        unbindService(serviceConnection);
        super.onStop();
    }
}
