/*
 * Loads the avalanche report map layer off the main thread through the shared API cache. It then
 * hands a non-null result to the layer manager and asks the manager to refresh.
 */
package de.mirorix.maps;

import com.drasator.common.AsyncJob;

import de.mirorix.api.ApiCache;
import de.mirorix.application.MyApplication;

class AvalancheReportLayerTask extends AsyncJob<Void, Void, AvalancheReportMapLayer> {

    final AvalancheLayerManager layerManager;


    AvalancheReportLayerTask(AvalancheLayerManager layerManager) {
        super();
        this.layerManager = layerManager;
    }

    @Override
    protected AvalancheReportMapLayer doInBackground(Void... params) {
        return ApiCache.getInstance(MyApplication.getAppContext()).getMapLayer();
    }

    @Override
    protected void onPostExecute(AvalancheReportMapLayer layer) {
        // A null result leaves the manager's current layer and display untouched.
        if (layer != null) {
            layerManager.layer = layer;
            layerManager.refresh();
        }
    }

}
