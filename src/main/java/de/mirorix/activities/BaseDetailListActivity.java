/*
 * Base for tab activities that show a container of list objects filled by an ElementLoaderTask and
 * kept current by offline broadcasts. Subclasses must call init before the first load, because the
 * first task is built from the default bundle and load callback stored there. Each later load or
 * reload replaces the loader with a new task built from the previous one, and loadWithCallback
 * runs a category update on whatever task is current. The offline receiver is registered in
 * onCreate and unregistered in onDestroy, after any loader is cancelled.
 */
package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.api.CategoryUpdateListener;
import de.mirorix.api.ElementLoaderListener;
import de.mirorix.api.ElementLoaderTask;
import de.mirorix.bundles.TourSearch;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.ui.TabsActivity;
import de.mirorix.util.AppBroadcastReceiver;

/**
 * An Activity displaying a list of objects that can be updated via a background
 * task.
 */
public abstract class BaseDetailListActivity extends TabsActivity {

    private TourSearch defaultBundle;
    DetailListObjectContainer container;
    ElementLoaderTask loader;
    private ElementLoaderListener loadCallback;
    private AppBroadcastReceiver offlineReceiver;

    private void startLoad(final boolean force) {
        if (loader == null) {
            loader = new ElementLoaderTask(this, loadCallback, getObjectContainer(), defaultBundle);

        } else {
            // Later loads build the new task from the previous one instead of from the values
            // given to init.
            loader = new ElementLoaderTask(loader);
        }
        loader.reloadOptional(force);
    }

    public void loadWithCallback(CategoryUpdateListener updater) {
        setLoading(true);
        CategoryUpdateListener delegatingCallback = new DelegatingLoadCallback(this, updater);
        // Requires that a load has already run, since loader stays null until startLoad has been
        // called.
        loader.startCategoryUpdate(delegatingCallback);
    }

    protected void init(final TourSearch defaultBundleParam, final
    ElementLoaderListener loadCallbackParam) {
        defaultBundle = defaultBundleParam;
        loadCallback = loadCallbackParam;
    }

    public DetailListObjectContainer getObjectContainer() {
        return this.container;
    }

    protected TourSearch getCurrentBundle() {
        // Before the first load there is no task, so the default bundle from init is returned.
        return (loader != null) ? loader.getArguments() : defaultBundle;
    }

    /**
     * Starts loading without forcing a reload.
     */
    protected void load() {
        startLoad(false);
    }

    protected void reload() {
        startLoad(true);
    }

    protected void cancelLoad() {
        loader.cancel(false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        container = new DetailListObjectContainer();
        offlineReceiver = new OfflineStateReceiver(this);
        registerReceiver(offlineReceiver, offlineReceiver.createIntentFilter());
    }

    @Override
    public void onDestroy() {
        if (loader != null) {
            loader.cancel(true);
        }
        unregisterReceiver(offlineReceiver);
        super.onDestroy();
    }
}
