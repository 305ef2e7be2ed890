/*
 * Holds the single database of offline map tiles, stored as offline_tiles.sqlite in the offline
 * directory. The upgrade hook creates the older tiles table and the ZCACHE table with its indexes,
 * and ZCACHE is the table TileStore reads and writes. openDatabase returns one shared instance
 * created on first use.
 */
package de.mirorix.saveoffline;

import android.database.sqlite.SQLiteDatabase;

import de.mirorix.framework.ManagedDatabase;

import java.io.File;

public class OfflineTileDatabase extends ManagedDatabase {

    private static OfflineTileDatabase instance = null;

    /**
     * Creates the instance lazily on the first call; later calls get the same object.
     */
    public static OfflineTileDatabase openDatabase() {
        if (instance == null) {
            instance = new OfflineTileDatabase();
        }
        return instance;
    }

    private OfflineTileDatabase() {
    }

    @Override
    protected int getVersion() {
        // Version 2, which the base class compares against the stored database to decide on
        // onUpgrade.
        return 2;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db) {
        db.rawQuery("PRAGMA synchronous=OFF", null).close();
        db.rawQuery("PRAGMA journal_mode=OFF", null).close();
        db.rawQuery("PRAGMA cache_size=100", null).close();
        // IF NOT EXISTS lets this run repeatedly on an existing database without error.
        db.execSQL("CREATE TABLE IF NOT EXISTS tiles (id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, provider TEXT, tile BLOB)");

        db.execSQL("CREATE TABLE IF NOT EXISTS ZCACHE (tile_hash INTEGER NOT NULL, cache_key VARCHAR(25) NOT NULL, last_used DOUBLE NOT NULL, data BLOB NOT NULL)");
        // The unique pair (tile_hash, cache_key) lets TileStore's replace-on-conflict insert
        // overwrite a tile of the same layer instead of adding a duplicate.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS main_index ON ZCACHE(tile_hash, cache_key)");
        // Indexes last_used so the least recently used tiles can be found without a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS last_used_index ON ZCACHE(last_used)");
    }

    @Override
    protected boolean useWriteAheadLogging() {
        return true;
    }

    @Override
    protected File getDatabaseFile() {
        // Returns the offline directory itself, from the storage manager, and not a file path.
        return OfflineStorageManager.getInstance().getOfflineDir();
    }

    @Override
    protected String getDatabaseName() {
        return "offline_tiles.sqlite";
    }

    @Override
    protected String getJournalName() {
        return "offline_tiles.sqlite-journal";
    }
}
