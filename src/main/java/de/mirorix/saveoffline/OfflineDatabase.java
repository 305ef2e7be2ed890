/*
 * Singleton SQLite database named offline.sqlite, kept in the offline directory that StorageUtils
 * chooses. It holds the tile cache and the offline entries, together with the tiles and files each
 * entry references. openDatabase creates the single instance on its first call and returns that
 * same instance afterwards. upgradeIfNeeded passes the currently chosen offline directory to
 * setDirectory, so the database follows a change of storage location.
 */
package de.mirorix.saveoffline;

import android.database.sqlite.SQLiteDatabase;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.DynamicPathDatabase;

import java.io.File;

public class OfflineDatabase extends DynamicPathDatabase {

	private static OfflineDatabase	instance	= null;

	private OfflineDatabase() {
		super(StorageUtils.getOfflineDir(MyApplication.getAppContext()));
	}

	public static OfflineDatabase openDatabase() {
		if (instance == null) {
			instance = new OfflineDatabase();
		}
		return instance;
	}

	@Override
	protected int getVersion() {
		return 1;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db) {
		db.rawQuery("PRAGMA synchronous=OFF", null).close();
		db.rawQuery("PRAGMA journal_mode=OFF", null).close();
		db.rawQuery("PRAGMA cache_size=100", null).close();

		// tile cache
		db.execSQL("CREATE TABLE IF NOT EXISTS ZCACHE (tile_hash INTEGER NOT NULL, cache_key VARCHAR(25) NOT NULL, last_used DOUBLE NOT NULL, data BLOB NOT NULL)");

		// Index create
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS main_index ON ZCACHE(tile_hash, cache_key)");
		// Index create
		db.execSQL("CREATE INDEX IF NOT EXISTS last_used_index ON ZCACHE(last_used)");

		// offline entries
		db.execSQL("CREATE TABLE IF NOT EXISTS offline_entry (id TEXT PRIMARY KEY NOT NULL, type VARCHAR NOT NULL, "
				+ "json TEXT, created_at INTEGER NOT NULL)");

		// tiles referenced by offline entries
		db.execSQL("CREATE TABLE IF NOT EXISTS tile_reference (entry_id VARCHAR(40) NOT NULL, tile_hash INTEGER NOT NULL, "
				+ "cache_key VARCHAR(25) NOT NULL)");

		// files referenced by offline entries
		db.execSQL("CREATE TABLE IF NOT EXISTS file_reference (entry_id VARCHAR(40) NOT NULL, "
				+ "file TEXT NOT NULL)");

	}

	@Override
	protected File getDatabaseFile() {
		return StorageUtils.getOfflineDir(MyApplication.getAppContext());
	}

	@Override
	protected String getDatabaseName() {
		return "offline.sqlite";
	}

	@Override
	protected String getJournalName() {
		return "offline.sqlite-journal";
	}

	@Override
	protected boolean useWriteAheadLogging() {
		return true;
	}

	protected void upgradeIfNeeded() {
		setDirectory(StorageUtils.getOfflineDir(MyApplication.getAppContext()));
	}
}
