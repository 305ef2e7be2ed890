/*
 * Offline job for a map area. It keeps the chosen map sources and camera position and hands them,
 * with the collected tiles and file names, to the entry manager when the job's content values are
 * built.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;

import com.google.android.gms.maps.model.CameraPosition;

import de.mirorix.maps.MapSource;

import java.util.List;
import java.util.Set;

public class MapOfflineJob extends OfflineDownloadJob {
    private final List<MapSource> areas;
    private final CameraPosition cameraPosition;

    public MapOfflineJob(Context context, String name, CameraPosition cameraPosition, List<MapSource> areas) {
        super(context, name);

        this.cameraPosition = cameraPosition;
        this.areas = areas;
    }

    @Override
    protected ContentValues createContentValues(String jobName, OfflineEntryManager entryManager, Set<TileKey> tiles, Set<String> fileNames) {
        return entryManager.createMapEntryValues(jobName, areas, cameraPosition, tiles, fileNames);
    }

    /**
     * Stores the URL string as given, not an absolute path as openOutputFile does.
     */
    protected void registerUrl(String url) {
        addFileName(url);
    }
}
