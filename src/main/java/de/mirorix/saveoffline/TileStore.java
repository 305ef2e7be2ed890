package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.mirorix.maps.MapLayer;
import de.mirorix.util.CryptoHelper;
import de.mirorix.util.DebugLog;

/**
 * Reads and writes encrypted tile blobs in ZCACHE, keyed by tile hash and layer name.
 */
public class TileStore {

    private CryptoHelper crypto;
    private SQLiteDatabase database;

    public TileStore(SQLiteDatabase database) {
        this.database = database;
        // If CryptoHelper cannot be created, crypto stays null. saveTile then returns -1 and
        // loadTile returns null, while hasTile still queries.
        try {
            crypto = CryptoHelper.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(getClass(), "There is a problem initializing the CryptoUtils.");
            crypto = null;
        }
    }

    /**
     * @param x
     *            the tile x-coordinate
     * @param y
     *            the tile y-coordinate
     * @param zoom
     *            the map zoom level
     * @return a hash for the given tile coordinates
     */
    public static long computeTileHash(int x, int y, int zoom) {
        // Shifts bind looser than +, so this is (x + zoom*2^zoom) * 2^zoom + y, computed as a
        // long. Example: x=3, y=5, zoom=2 gives (3 + 8) * 4 + 5 = 49. For 0 <= x, y < 2^zoom, each
        // zoom level falls in its own range, so hashes stay unique.
        return (x + ((long) zoom << zoom) << zoom) + y;
    }

    /**
     * Loads a tile from the database
     *
     * @param tile_hash
     *            the hash of the tile
     * @param inputLayer
     *            the layer for which to return the tile
     * @return the raw tile data
     */
    private byte[] loadTileData(long tile_hash, MapLayer inputLayer) {
        // get the tile from the database
        byte[] value = null;
        if (crypto != null) {
            Cursor cursor = null;
            try {
                // At most one row can match because of the unique index on (tile_hash, cache_key).
                cursor = database.query("ZCACHE", new String[] {
                    "data"
                }, "tile_hash = " + tile_hash + " AND cache_key = " + "'" + inputLayer.name() + "'", null, null, null, null, "1");
                if (cursor.moveToFirst()) {
                    // Blobs are stored encrypted, so every read has to decrypt.
                    value = crypto.decrypt(cursor.getBlob(0));
                }
            } catch (SQLiteException e) {
                DebugLog.error(getClass(), "getTileDataV2()" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return value;
    }

    /**
     * Saves a tile to the offline map database.
     *
     * @param x
     *            the tile x-coordinate
     * @param y
     *            the tile y-coordinate
     * @param zoom
     *            the map zoom level
     * @param layer
     *            the map layer the tile is in
     * @param data
     *            the image data to save
     * @return the row ID of the inserted row, or -1
     */
    public long saveTile(int x, int y, int zoom, MapLayer layer, byte[] data) {
        long result = -1;
        if (crypto == null) {
            return result;
        }
        // create a new value for the database
        ContentValues values = new ContentValues(4);
        values.put("tile_hash", computeTileHash(x, y, zoom));
        values.put("cache_key", layer.name());
        // Stored in whole seconds since the epoch, not milliseconds.
        values.put("last_used", System.currentTimeMillis() / 1000);
        values.put("data", crypto.encrypt(data));

        // save the value to the database
        result = database.insertWithOnConflict("ZCACHE", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return result;
    }

    /**
     * Checks whether the tile for the given coordinates exists in the database.
     *
     * @param tile
     *            the tile coordinates and layer
     * @return true if the tile is in the database, false otherwise
     */
    public boolean hasTile(TileKey tile) {
        long tileHash = computeTileHash(tile.tileX, tile.tileY, tile.zoom);

        int count = 0;
        // check if the tile is currently in the database
        Cursor cursor = null;
        try {
            cursor = database.query("ZCACHE", new String[] {
                "tile_hash"
            }, "tile_hash = " + tileHash + " AND cache_key = " + "'" + tile.layer.name() + "'", null, null, null, null, "1");
            // Because of the limit of 1, the count is either 0 or 1.
            count = cursor.getCount();
        } catch (SQLiteException e) {
            DebugLog.error(getClass(), "hasTileV2()" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return (count > 0);
    }

    /**
     * Loads the tile for the given coordinates from the database
     *
     * @param x
     *            the tile x-coordinate
     * @param y
     *            the tile y-coordinate
     * @param zoom
     *            the map zoom level
     * @param inputLayer
     *            the layer from which to get the tile
     * @return the tile data, if any
     */
    public byte[] loadTile(int x, int y, int zoom, MapLayer inputLayer) {
        long tileHash = computeTileHash(x, y, zoom);
        return loadTileData(tileHash, inputLayer);
    }
}
