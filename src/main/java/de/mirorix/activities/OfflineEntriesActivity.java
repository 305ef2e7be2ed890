/*
 * Shows offline contents or offline maps, but first routes through SaveOfflineActivity: each
 * onResume before a result arrives starts it for REQUEST_SAVE_OFFLINE, and any result other than
 * OK finishes this screen. Once an OK result has come back, onResume executes the prepared loader
 * if it is still pending. A broadcast receiver is registered for the whole lifetime, and deleting
 * map entries replaces the loader with a deletion task.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.OfflineMapsFragment;
import de.mirorix.fragments.OfflineMapsListener;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.saveoffline.SaveOfflineActivity;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.AppBroadcastReceiver;

import java.util.Set;

/**
 * Activity that displays offline contents ("ooi") or offline maps ("map"), chosen by the "type" extra of the intent.
 */
public class OfflineEntriesActivity extends SingleFragmentActivity implements OfflineMapsListener {

    private static final int REQUEST_SAVE_OFFLINE = 1103;

    ActivityProgressTask<String, Void, ?> loader;

    private AppBroadcastReceiver receiver;

    /**
     * True after SaveOfflineActivity returned; cleared in onCreate and onStop, so the save-offline
     * screen is shown again on every new visit.
     */
    private boolean hasReturned;

    private void clearRoute() {
        loader = new OfflineIdsLoadTask(this, this);
    }

    final void startOfflineMapsTask() {
        loader = new OfflineMapEntriesTask(this, this);
    }

    final OfflineMapsFragment getPresenter() {
        return findFragmentByClass(OfflineMapsFragment.class);
    }

    @Override
    public void onMapEntriesDeleted(Set<OfflineEntryManager.OfflineMapEntry> entries) {
        String[] mapIds = new String[entries.size()];
        int i = 0;
        for (OfflineEntryManager.OfflineMapEntry entry : entries) {
            mapIds[i++] = entry.id;
        }
        loader = new OfflineMapLoadTask(this, this, R.string._Wird_geloescht___, false);
        loader.execute(mapIds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SAVE_OFFLINE) {
            hasReturned = true;
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasReturned = false;

        String key = getIntent().getStringExtra("type");

        // Without a type extra the activity finishes; a type other than ooi or map creates no
        // loader.
        if (key == null) {
            finish();
        } else if (key.equals("ooi")) {
            setToolbarTitle(R.string.Offline_Inhalte);
            clearRoute();
        } else if (key.equals("map")) {
            setToolbarTitle(R.string.Offline_Karten);
            // Added only on a fresh start; after recreation the restored fragment is reused.
            if (savedInstanceState == null) {
                replaceFragment(new OfflineMapsFragment());
            }
            startOfflineMapsTask();
        }
        // Registered here and unregistered in onDestroy, so the receiver spans the activity's
        // lifetime.
        receiver = new OfflineIntentTypeListener(this);
        registerReceiver(receiver, receiver.createIntentFilter());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.cancel(false);
        }
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasReturned) {
            Intent intent = new Intent(this, SaveOfflineActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, REQUEST_SAVE_OFFLINE);
        } else {
            // An AsyncTask can be executed only once, so the loader runs only while it is PENDING
            // and later resumes do not run it again.
            if (loader.getStatus() == AsyncTask.Status.PENDING) {
                // start fetching the offline entries
                loader.execute(new String[0]);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hasReturned = false;
    }
}
