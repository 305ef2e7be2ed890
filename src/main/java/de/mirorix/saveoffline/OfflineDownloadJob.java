/*
 * Base for offline downloads. Subclasses fill a set of map tile keys and a set of file names, and
 * execute then stores everything as one entry through OfflineEntryManager. prepare() must open the
 * entry manager first, because execute does nothing while it is closed or while the job has no
 * name. During execute, SaveThread builds the entry's content values from the subclass while
 * TileDownloadTask fetches the tiles into the entry manager's database. After both finish, the
 * entry is inserted, or it is deleted when the worker was cancelled or no values were built.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;

import de.mirorix.maps.MapSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class OfflineDownloadJob {
    private final Set<TileKey> tiles;
    private final Set<String> fileNames;
    protected final Context context;
    private final String jobName;
    private final OfflineEntryManager entryManager;
    private ContentValues contentValues;

    /**
     * Instantiates a new offline download job.
     *
     * @param context The context.
     */
    public OfflineDownloadJob(Context context, String name) {
        this.context = context;
        this.jobName = name;

        this.tiles = new HashSet<TileKey>();
        this.fileNames = new HashSet<String>();

        this.entryManager = new OfflineEntryManager(context);
    }

    /**
     * Walks every x and y in the inclusive range for each layer and keeps the tiles the layer
     * accepts. The set drops tiles that are already collected, such as overlaps between
     * neighbouring points.
     */
    private void collectTiles(List<MapSource> layers, TileKey min, TileKey max, int zoom) {
        for (MapSource layer : layers) {
            for (int x = min.tileX; x <= max.tileX; x++) {
                for (int y = min.tileY; y <= max.tileY; y++) {
                    if (layer.handleTileEvent(x, y, zoom)) {
                        tiles.add(new TileKey(x, y, zoom, layer.getLayerType()));
                    }
                }
            }
        }
    }

    void buildContentValues() {
        this.contentValues = createContentValues(jobName, entryManager, tiles, fileNames);
    }

    protected abstract ContentValues createContentValues(String jobName, OfflineEntryManager entryManager, Set<TileKey> tiles, Set<String> fileNames);

    protected void prepare() {
        entryManager.open();
    }

    protected void collectTilesAt(List<MapSource> layers, double latitude, double longitude) {
        // Covers zoom levels 10 to 16, which is seven levels, each with the range running from the
        // point's tile offset by -1 to the tile offset by +1.
        for (int zoom = 10; zoom <= 16; zoom++) {
            TileKey tile = TileCoordinates.fromLatLon(latitude, longitude, zoom);

            TileKey min = TileCoordinates.offsetTile(tile, -1);
            TileKey max = TileCoordinates.offsetTile(tile, 1);

            collectTiles(layers, min, max, zoom);
        }
    }

    protected void collectTilesInBox(List<MapSource> layers, double minLat, double minLng, double maxLat, double maxLng) {
        for (int zoom = 10; zoom <= 16; zoom++) {
            TileKey min = TileCoordinates.fromLatLon(minLat, minLng, zoom);
            TileKey max = TileCoordinates.fromLatLon(maxLng, maxLat, zoom);

            collectTiles(layers, min, max, zoom);
        }
    }

    /**
     * Adds the file name.
     *
     * @param fileName The file name to add.
     */
    protected void addFileName(String fileName) {
        fileNames.add(fileName);
    }

    protected void execute(ProgressCallback<Void> worker) {
        if (jobName == null || !entryManager.isOpen()) {
            return;
        }

        SaveThread save = new SaveThread(this);
        save.start();

        // The download gets a copy of the tile set as its queue.
        new TileDownloadTask(context, entryManager.getDatabase(), new LinkedList<TileKey>(tiles)).execute(worker);

        try {
            // Joining guarantees that the save thread has assigned contentValues before it is read
            // below.
            save.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (worker.isCancelled2() || contentValues == null) {
            entryManager.deleteEntryAndCleanup(jobName);
        } else {
            entryManager.insertEntry(contentValues);
        }
    }

    protected FileOutputStream openOutputFile(String fileName) throws FileNotFoundException {
        File file = new File(entryManager.getDirectory(), fileName);
        // The path is recorded before the stream opens, so it stays in the set even if opening
        // throws.
        addFileName(file.getAbsolutePath());

        return new FileOutputStream(file);
    }

    protected void cancel() {
        entryManager.close();
    }

    protected boolean isStorageAvailable() {
        return entryManager.isOpen();
    }

    protected String getName() {
        return jobName;
    }

    /**
     * Gets the estimated size.
     *
     * @return the estimated size
     */
    protected long estimatedSize() {
        // Assumes 18000 bytes per tile, so 500 tiles give an estimate of 9,000,000 bytes. The long
        // literal keeps the product from overflowing int.
        return tiles.size() * 18000L;
    }

    /**
     * Checks for enough space.
     *
     * @return true, if successful
     */
    protected boolean hasEnoughSpace() {
        return StorageUtils.getFreeSpace(context) >= estimatedSize();
    }

    protected void cleanUp() {
        entryManager.deleteEntryAndCleanup(jobName);
    }
}
