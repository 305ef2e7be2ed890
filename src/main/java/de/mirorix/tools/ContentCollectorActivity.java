/*
 * Shows the items of a content collector in a single distance-sorted list and drives the
 * background collecting service and the raffle mail form. On create it either opens an HTML intro
 * for result (request 303) or starts the service directly. Starting the service also binds to it
 * through a CollectorConnection; the binding is dropped in onPause and reattached in onResume. The
 * service reports back through addItems, addItem and onCollectorStopped, which refresh the list
 * and may show the done popup. The popup can lead to the mail form (request 305), whose success
 * may be followed by a Facebook prompt. introClosed, formOpened and title are kept across
 * recreation through the saved instance state.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import de.mirorix.activities.BaseDetailListActivity;
import de.mirorix.activities.AssetViewActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.fragments.TourListView;
import de.mirorix.fragments.TourSortOption;
import de.mirorix.framework.DialogAction;
import de.mirorix.ui.FragmentTab;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.share.ActivityResultListener;
import de.mirorix.share.ShareResultCallback;
import de.mirorix.util.AssetUtils;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.Set;

/**
 * Content collector screen activity
 */
public class ContentCollectorActivity extends BaseDetailListActivity implements ShareResultCallback, CollectorListener {

    /**
     * Created only in startCollector, so until then bindCollector and unbindCollector do nothing
     * and canEnterRaffle returns false.
     */
    private CollectorConnection connection;
    /**
     * Handed over through onResult and later fed the results of request code 8004 in
     * onActivityResult.
     */
    private ActivityResultListener shareListener;
    /**
     * Set true once the intro has been accepted or skipped; saved and restored with the instance
     * state.
     */
    private boolean introClosed;
    /**
     * True from openMailForm until the 305 result arrives; while set, onCollectorStopped shows no
     * popup and opens no form.
     */
    private boolean formOpened;
    /**
     * Taken from the "collector_name" extra and reused as toolbar title and as header text of the
     * intro and mail screens.
     */
    private String title;

    /**
     * Dialog 102 asks for confirmation of the opt-out; in onDialogAction only its negative button
     * reopens the mail form, the positive one just closes it.
     */
    private void askNotParticipate() {
        showDialogWithButtons(102, 0, R.string.Sicher_nicht_am_Wettbewerb_teilnehmen_, R.string.Ja, R.string.Nein, true);
    }

    /**
     * formOpened is set before the asset lookup, whether or not the mail screen asset exists;
     * SendMailActivity is launched for request 305 only when it does.
     */
    private void openMailForm() {
        formOpened = true;

        final String assetPath = AssetUtils.findMediaPath(this, "collector_sendmail.html");
        if (assetPath != null) {
            DebugLog.debug(getClass(), "opening success screen for content collector");
            final Intent intent = new Intent(this, SendMailActivity.class);
            intent.putExtra("headerText", title);
            intent.putExtra("assetPath", assetPath);
            intent.putExtra("recipient", R.string.content_collector_email_address);
            intent.putExtra("subject", AppConfig2.getContentCollectorSubject());
            // The mail body is built from whatever the object container holds at this moment,
            // which is the set last put there by showCollected.
            intent.putExtra("text_template", EmailTemplates.buildCollectorEmail(getObjectContainer().getElements()));
            startActivityForResult(intent, 305);
        }
    }

    /**
     * Dialog 101: in onDialogAction its positive button opens the mail form, and any other action
     * leads to the opt-out confirmation 102.
     */
    private void showDonePopup(final CollectorTexts.DonePopup donePopup) {
        showCustomDialog(101, AlertDialogFragment.builder().setTitle(donePopup.getTitle()).setMessage(donePopup.getMessage()).setPositiveButton(R.string.Ja).setNegativeButton(R.string.Nein).setCancelable(true));
    }

    /**
     * The share text is wrapped in cite tags and rendered as HTML; the button presses go to a
     * FacebookShareListener instead of onDialogAction.
     */
    private void showFacebookPrompt(final CollectorTexts.Facebook facebook) {
        showDialogWithListener(AlertDialogFragment.builder().setTitle(R.string.Auf_Facebook_veröffentlichen).setMessage(Html.fromHtml("<cite>" + facebook.getText() + "</cite>")).setNegativeButton(R.string.Nein).setPositiveButton(R.string.Ja), new FacebookShareListener(this, facebook));
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu recompute the raffle item's visibility. The
     * distance tab is told to reset its scroll position, not refresh its elements and show the
     * empty state before the container is refilled.
     */
    private void showCollected(final Set<TourOrPoi> items) {
        supportInvalidateOptionsMenu();
        final DetailListFragment fragment = (DetailListFragment) findFragmentByTag(TourSortOption.DISTANCE.name());
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().putBoolean("IDetailListFragment-resetListPosition", true);
            fragment.getArguments().putBoolean("allow_refresh_elements", false);
            fragment.showEmptyState();
        }

        // Clearing first makes the container mirror exactly the set the service reported instead
        // of adding to earlier results.
        getObjectContainer().clearElements();
        getObjectContainer().addPublishedOrOwn(items);
        // Launched with "openraffle", the screen goes straight into the stop handling once the
        // items are shown.
        if (getIntent().getBooleanExtra("openraffle", false)) {
            onCollectorStopped();
        }
    }

    /**
     * The service is started as well as bound, so it keeps running after this activity unbinds.
     * The collector URI and name are passed on from this activity's own intent. Loading stays on
     * until addItems arrives.
     */
    private void startCollector() {
        setLoading(true);
        final Intent intent = new Intent(this, ContentCollectorService.class);
        intent.putExtra("collector_uri", getIntent().getStringExtra("collector_uri"));
        intent.putExtra("collector_name", getIntent().getStringExtra("collector_name"));
        startService(intent);
        connection = new CollectorConnection(this);
        bindCollector();
    }

    private void bindCollector() {
        if(connection!=null) {
            final Intent intent = new Intent(this, ContentCollectorService.class);
            // BIND_ADJUST_WITH_ACTIVITY ties the service's importance to whether this activity is
            // visible.
            bindService(intent, connection, BIND_ADJUST_WITH_ACTIVITY);
        }
    }

    private void unbindCollector() {
        if(connection!=null) {
            unbindService(connection);
        }
    }

    /**
     * Passes empty item and highlight lists to the distance fragment; the object container itself
     * is left untouched.
     */
    private void refreshList() {
        supportInvalidateOptionsMenu();
        final DetailListFragment fragment = (DetailListFragment) findFragmentByTag(TourSortOption.DISTANCE.name());
        if (fragment != null && fragment.getArguments() != null) {
            fragment.setItemsAndHighlights(new ArrayList(), new ArrayList());
        }
    }

    /**
     * Used both for the menu item's visibility and as a precondition for the done popup in
     * onCollectorStopped.
     */
    private boolean canEnterRaffle() {
        return connection!=null && connection.isBound();
    }

    /**
     * Reads the texts from the assets on every call and falls back to a default DonePopup when the
     * texts or their popup part are missing.
     */
    private CollectorTexts.DonePopup loadPopupData() {
        final CollectorTexts texts = CollectorTexts.fromAssets(this);
        return texts!=null && texts.getPopupData() != null ? texts.getPopupData() : new CollectorTexts.DonePopup();
    }

    /**
     * Returns null when no Facebook data is available; the caller checks for that.
     */
    private CollectorTexts.Facebook loadFacebookData() {
        final CollectorTexts texts = CollectorTexts.fromAssets(this);
        return texts!=null && texts.getFacebookData()!=null ? texts.getFacebookData() : null;
    }

    /**
     * Called per reached POI: flags the item as collected before the list refresh so the refreshed
     * view can show it.
     */
    @Override
    public void addItem(TourOrPoi item) {
        item.setCollected(true);
        refreshList();
    }

    @Override
    public void onResult(ActivityResultListener listener) {
        shareListener = listener;
    }

    @Override
    public void addItems(final Set<TourOrPoi> items) {
        // Ends the loading state that startCollector switched on.
        setLoading(false);
        showCollected(items);
    }

    /**
     * Dialog 101, positive: mail form; any other action: confirmation 102. Dialog 102, negative:
     * mail form. Other ids are left to the superclass.
     */
    @Override
    public boolean onDialogAction(int dialogId, DialogAction action, Intent extra) {
        boolean handled = true;

        switch (dialogId) {
            case 101:
                if (action == DialogAction.POSITIVE) {
                    openMailForm();
                } else {
                    askNotParticipate();
                }
                break;
            case 102:
                if (action == DialogAction.NEGATIVE) {
                    openMailForm();
                }
                break;
            default:
                handled = super.onDialogAction(dialogId, action, extra);
        }

        return handled;
    }

    @Override
    public void clearRoute() {
        refreshList();
    }

    /**
     * Does nothing beyond refreshing while the mail form is open or no bound connection exists.
     */
    @Override
    public void onCollectorStopped() {
        supportInvalidateOptionsMenu();
        refreshList();

        if(!formOpened) {
            if(canEnterRaffle()) {
                CollectorTexts.DonePopup popupData = loadPopupData();
                if(popupData!=null) {
                    showDonePopup(popupData);
                }
                else {
                    openMailForm();
                }
            }
        }
    }

    /**
     * Request 8004 goes to the share listener only if one was registered; otherwise the code falls
     * through to the checks for 303 and 305.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 8004 && shareListener!=null) {
            shareListener.onActivityResult(resultCode, data);
        }
        else {
            if (requestCode == 303) {
                if (resultCode == RESULT_OK) {
                    introClosed = true;
                    startCollector();
                } else {
                    // Declining the intro closes the screen without ever starting the collector.
                    finish();
                }
            }
            else if(requestCode == 305) {
                // On a successful 305 result the connection is unbound and the menu rebuilt. A
                // Facebook prompt follows only when Facebook is configured and the data carries a
                // text or a URL.
                formOpened = false;
                if(resultCode == RESULT_OK) {
                    connection.unbind();
                    supportInvalidateOptionsMenu();

                    if(AppConfig2.isFacebookConfigured()) {
                        final CollectorTexts.Facebook facebookData = loadFacebookData();
                        if (facebookData!=null && (facebookData.getText() != null || facebookData.getUrl() != null)) {
                            showFacebookPrompt(facebookData);
                        }
                    }
                }
            }
        }
        // The superclass receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        introClosed = false;
        formOpened = false;

        title = getIntent().getStringExtra("collector_name");
        setToolbarTitle(title);

        final String assetPath = AssetUtils.findMediaPath(this, "collector_intro.html");

        // Example: opened from the notification, "openintro" is false and the service is running,
        // so the intro is skipped and the collector starts directly.
        if(assetPath!=null && (!ContentCollectorService.isRunning || getIntent().getBooleanExtra("openintro", false))) {
            DebugLog.debug(getClass(), "opening custom intro for content collector");
            final Intent intent = new Intent(this, AssetViewActivity.class);
            intent.putExtra("headerText", title);
            intent.putExtra("assetPath", assetPath);
            intent.putExtra("resultUrl", "continue://collector");
            startActivityForResult(intent, 303);
        }
        else {
            introClosed = true;
            startCollector();
        }

        // Tab setup and registration of the fragment as container listener happen only on a fresh
        // start, not on recreation.
        if(savedInstanceState==null) {
            setTabLayoutHidden(true);

            final Bundle args = new Bundle();
            args.putString("IDetailListFragment-tabtype", TourSortOption.DISTANCE.name());
            args.putBoolean("display_collector_sections", true);
            args.putBoolean("enable_long_titles", true);
            addTabs(new FragmentTab(getString(R.string.Entfernung), TourSortOption.DISTANCE.name(), DetailListFragment.class, args));
            // The container notifies the current fragment, which must implement TourListView for
            // this cast.
            getObjectContainer().addListener((TourListView) getCurrentFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.raffle_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        // The enter item opens the mail form. The quit item stops the service and closes the
        // screen. Other items go to the superclass.
        if (item.getItemId() == R.id.enter_raffle_menu_item) {
            openMailForm();
            processed = true;
        } else if (item.getItemId() == R.id.quit_raffle_menu_item) {
            stopService(new Intent(this, ContentCollectorService.class));
            finish();
            processed = true;
        }

        return processed ? processed : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unbinding lets the service's onUnbind clear its listener and return to the foreground
        // notification.
        unbindCollector();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputed on every menu invalidation, so the item appears only while canEnterRaffle
        // holds.
        menu.findItem(R.id.enter_raffle_menu_item).setVisible(canEnterRaffle());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState.
            introClosed = savedInstanceState.getBoolean("introclosed");
            formOpened = savedInstanceState.getBoolean("formularopened");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches to the service after onPause; before startCollector has run the connection is
        // null and nothing is bound.
        bindCollector();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("introclosed", introClosed);
        outState.putBoolean("formularopened", formOpened);
        outState.putString("title", title);
        super.onSaveInstanceState(outState);
    }
}
