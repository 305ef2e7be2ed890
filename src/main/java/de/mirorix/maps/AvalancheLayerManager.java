/*
 * Shows or hides avalanche report overlays on a MarkerManager, following the selection of the
 * dummy avalanche layer in a map layer group. The report layer is loaded asynchronously by an
 * AvalancheReportLayerTask that receives this manager; layer stays null until assigned from within
 * the package. While it is null and the overlays should be visible, refresh starts a new load
 * unless one is still running.
 */
package de.mirorix.maps;

import android.os.AsyncTask;

import com.drasator.common.AsyncJob;
import de.mirorix.markers.MapOverlay;
import de.mirorix.markers.MarkerManager;

public class AvalancheLayerManager implements LayerSelectionListener
{
    private boolean visible;
    private MarkerManager layerHost;

    AvalancheReportMapLayer layer;
    private AsyncJob<Void, Void, AvalancheReportMapLayer> loadTask;

    public AvalancheLayerManager(MarkerManager layerHost, boolean loadImmediately)
    {
        this.layerHost = layerHost;
        this.visible = false;
        if( loadImmediately )
            startLoading();
    }

    /**
     * Adds or removes every overlay of the layer, then re-runs clustering so the map reflects the
     * change.
     */
    final synchronized void refresh()
    {
        if( layer != null )
        {
            if( visible )
            {
                for( MapOverlay obj : layer.getLayerData() )
                    layerHost.addOverlay(obj);
            }
            else
            {
                for( MapOverlay obj : layer.getLayerData() )
                    layerHost.removeOverlay(obj);
            }

            layerHost.startClustering(false);
        }
        else if( visible && ( loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED ) )
        {
            // if layer wasn't loaded and the status is visible, then it should be (re)loaded.
            startLoading();
        }
    }

    private void startLoading()
    {
        loadTask = new AvalancheReportLayerTask(this);
        loadTask.runOnPool(new Void[0]);
    }

    @Override public void onLayerSelected(MapLayerGroup group)
    {
        onLayerActivated(group);
    }

    @Override public void onItemSelectionChanged(MapLayerGroup group, MapSource layer)
    {
        // Only changes of the dummy avalanche child matter; visibility needs both the group and
        // that child selected.
        if( layer.isDummyAvalancheLayer() )
        {
            this.visible = group.isSelected() && layer.isSelected();
            refresh();
        }
    }

    @Override public void onLayerActivated(MapLayerGroup group)
    {
        MapSource child = group.getChildByType(MapLayer.DUMMY_AVALANCHE_REPORT_LAYER);
        if( child != null )
        {
            this.visible = group.isSelected() && child.isSelected();
            refresh();
        }
    }
}
