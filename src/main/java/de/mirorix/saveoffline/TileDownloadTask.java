package de.mirorix.saveoffline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.mirorix.application.ConnectionHelper;
import de.mirorix.tiles.UrlTileProvider;
import de.mirorix.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Queue;

/**
 * Downloads the queued map tiles from their layer's tile server (falling back to the layer's
 * second server) and stores them in the offline database's tile store. Tiles already stored are
 * skipped, and layers without a tile server (the Google maps) are left out.
 */
class TileDownloadTask extends WorkerPool<TileKey, Void> {
    private final Context context;
    private final TileStore tileStore;

    TileDownloadTask(Context context, SQLiteDatabase database, Queue<TileKey> queue) {
        super(queue);
        this.context = context;
        this.tileStore = new TileStore(database);
    }

    @Override
    protected Void processItem(TileKey tile) throws IOException {
        if (tile.layer.getUrl() == null || tileStore.hasTile(tile)) {
            return null;
        }
        byte[] data = null;
        try {
            data = load(new UrlTileProvider(tile.layer.getUrl()).getTileUrl(tile.tileX, tile.tileY, tile.zoom));
        } catch (IOException e) {
            if (tile.layer.getFallbackUrl() == null) {
                throw e;
            }
        }
        if (data == null && tile.layer.getFallbackUrl() != null) {
            data = load(new UrlTileProvider(tile.layer.getFallbackUrl()).getTileUrl(tile.tileX, tile.tileY, tile.zoom));
        }
        if (data != null && data.length > 0) {
            tileStore.saveTile(tile.tileX, tile.tileY, tile.zoom, tile.layer, data);
        }
        return null;
    }

    /**
     * Returns the tile's bytes, or null when the server has no tile there (any status but 200).
     */
    private byte[] load(URL url) throws IOException {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        ConnectionHelper.applyTlsSocketFactory(context, connection);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                StreamUtils.copy(in, out);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
