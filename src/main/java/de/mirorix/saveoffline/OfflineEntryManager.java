package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.support.v4.util.Pair;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.mirorix.framework.OAModel;
import de.mirorix.geocoding.ChainedGeocoder;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapSource;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DebugLog;
import de.mirorix.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class provides basic functionalty for persisting, deleting, retrieving and viewing offline
 * map and content entries, e.g. an offline entry has a collection of tile references which indicate
 * which tiles are needed for the given offline map and a json property which is a serialized
 * OfflineMapEntry object
 * 
 */
public class OfflineEntryManager {

	/**
	 * Set by open() and cleared by close(); null whenever this manager is closed.
	 */
	private Context context;
	private SQLiteDatabase database;
	private File directory;
	/**
	 * -1 means closed. Any other value is the open time, which also forms this instance's caller
	 * key in OfflineDatabase.
	 */
	private long openTimestamp;

	/**
	 * 
	 * @param context could e.g.be an activity
	 */
	public OfflineEntryManager(Context context) {
		this.context = context;
		this.openTimestamp = -1;
	}

	/**
	 * 
	 * @param offlineEntryId the identifier of the snapshot map which is also the identifier of the
	 *            offline map entry the snapshot belongs to
	 * @return a file descriptor associated with the snapshot map or null if the download dir could
	 *         not be retrieved
	 */
	public static File getSnapshotFile(Context context, String offlineEntryId) {
		// The name is built with Locale.ENGLISH so it does not depend on the device locale, e.g.
		// id "42" gives "snapshot_map_42.png".
		File offlineFilesDir = StorageUtils.getOfflineDir(context);
		if (offlineFilesDir != null) {
			return new File(offlineFilesDir, String.format(Locale.ENGLISH,
					"snapshot_map_%s.png", offlineEntryId));
		}
		return null;
	}

	/**
	 * deletes the tile and file references of the offline entry together with the tiles and files
	 * which are not referenced by any other entry, then deletes the offline entry itself
	 * 
	 */
	private void deleteEntry(String offlineEntryId, boolean inTransaction) {
		// When false, the caller must already hold a transaction; deleteEntries does this to
		// remove several entries atomically.
		if (inTransaction) {
			database.beginTransaction();
		}
		// References go first because both delete helpers find unshared tiles and files by
		// counting the reference rows. Once this entry's rows are gone, those counts can no longer
		// be made.
		deleteTileReferences(offlineEntryId);
		deleteFileReferences(offlineEntryId);
		// delete offline entry from the table
		database.delete("offline_entry", "id = ?", new String[] { offlineEntryId });
		if (inTransaction) {
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	/**
	 * Fallback reader for stored JSON with single-letter keys. Any missing value, an empty layer
	 * list or any exception gives null.
	 */
	private OfflineMapEntry parseMapEntry(String json) {
		OfflineMapEntry mapEntry = null;
		try {
			DebugLog.error(this.getClass(), "trying to parse obfuscated map entry: " + json);
			JSONObject obj = new JSONObject(json);
			String id = obj.optString("a");
			JSONObject latLng = obj.optJSONObject("b");
			// A missing "b" object makes latLng null; the exception is caught below and the method
			// returns null.
			double lat = latLng.optDouble("a");
			double lng = latLng.optDouble("b");
			double zoom = obj.optDouble("c");
			double tilt = obj.optDouble("d");
			double bearing = obj.optDouble("e");
			String description = obj.optString("f");
			JSONArray mapLayerNames = obj.optJSONArray("g");
			String[] names = new String[mapLayerNames != null ? mapLayerNames.length() : 0];
			for (int i = 0; i < names.length; i++) {
				names[i] = mapLayerNames.optString(i);
			}
			DebugLog.error(this.getClass(), "id=" + id + ",lat=" + lat + ",lng=" + lng + ",zoom="
					+ zoom + ",tilt=" + tilt + ",bearing=" + bearing + ",description=" + description
					+ ",mapLayerNames=" + Arrays.toString(names));
			// optDouble yields NaN for a missing or non-numeric value, so each NaN check rejects
			// an incomplete entry.
			if (id == null || Double.isNaN(lat) || Double.isNaN(lng) || Double.isNaN(zoom)
					|| Double.isNaN(tilt) || Double.isNaN(bearing) || description == null
					|| names.length <= 0) {
				DebugLog.error(this.getClass(), "parsed obfuscated entry: failure");
			} else {
				DebugLog.error(this.getClass(), "parsed obfuscated entry: success");
				mapEntry = new OfflineMapEntry(id, names, new CameraPosition.Builder()
						.target(new LatLng(lat, lng)).zoom((float) zoom).tilt((float) tilt)
						.bearing((float) bearing).build(), description);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapEntry;
	}

	/**
	 * persists references to all files which are referenced by a content offline entry to be able
	 * to perform deletion on the corresponding offline entry and delete the corresponding files if
	 * possible
	 * 
	 */
	private void saveFileReferences(String offlineEntryId, Set<String> files) {
		// One ContentValues is reused: entry_id is set once and "file" is overwritten on each
		// pass.
		ContentValues insert = new ContentValues(2);
		database.beginTransaction();
		insert.put("entry_id", offlineEntryId);
		while (true) {
			for (String file:files) {
				insert.put("file", file);
				// With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of
				// failing the whole transaction.
				long result = database.insertWithOnConflict("file_reference", null, insert,
						SQLiteDatabase.CONFLICT_IGNORE);
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: insert result : " + result);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			DebugLog.debug(this.getClass(), "SAVE_OFFLINE: inserted " + files.size()
					+ " file references with offline entry id " + offlineEntryId);
			return;
		}
	}

	/**
	 * persists references to all tiles which are referenced by the offline entry to be able to
	 * delete entries later on and delete tiles whenever possible
	 * 
	 */
	private void saveTileReferences(String offlineEntryId, Set<TileKey> tileKeys) {
		// One ContentValues is reused: entry_id is set once, and tile_hash and cache_key are
		// overwritten on each pass.
		ContentValues insert = new ContentValues(3);
		database.beginTransaction();
		insert.put("entry_id", offlineEntryId);
		while (true) {
			for (TileKey tileKey:tileKeys) {
				insert.put("tile_hash",
						TileStore.computeTileHash(tileKey.tileX, tileKey.tileY, tileKey.zoom));
				// The layer name is stored as cache_key; deleteTileReferences matches ZCACHE rows
				// on the same hash/key pair.
				insert.put("cache_key", tileKey.layer.name());
				long result = database.insertWithOnConflict("tile_reference", null, insert,
						SQLiteDatabase.CONFLICT_IGNORE);
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: insert result : " + result);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			DebugLog.debug(this.getClass(), "SAVE_OFFLINE: inserted " + tileKeys.size()
					+ " tile references with offline entry id " + offlineEntryId);
			return;
		}
	}

	/**
	 * deletes tile references belonging to offline entries to be deleted and deletes all other
	 * affected tiles
	 * 
	 */
	private void deleteTileReferences(String offlineEntryId) {
		// The "?" is bound in the HAVING clause. Groups by tile and keeps only tiles referenced
		// exactly once, and only by this entry. Those tiles are not shared, so they can be removed
		// from ZCACHE.
		Cursor cursor = database.query("tile_reference", new String[] { "tile_hash", "cache_key" },
				null, new String[] { offlineEntryId }, "tile_hash,cache_key",
				"entry_id = ? AND COUNT(entry_id) = 1", null);
		DebugLog.debug(this.getClass(), "SAVE_OFFLINE: FOUND " + cursor.getCount()
				+ " tile references for offline entry with id " + offlineEntryId);
		while (true) {
			if (cursor.getCount() > 0) {
				Set<Pair<String, String>> tile_infos = new HashSet<Pair<String, String>>();
				while (cursor.moveToNext()) {
					// tile_hash is read as a long and turned into text so it can be passed as a
					// selection argument.
					String tileHash = Long.toString(cursor.getLong(0));
					String cacheKey = cursor.getString(1);
					tile_infos.add(new Pair<String, String>(tileHash, cacheKey));
				}
				cursor.close();
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Estimated " + tile_infos.size()
						+ " unused tiles of ZCACHE which can be deleted...");
				// All of this entry's references are removed, shared tiles included. Only the
				// tiles collected above are deleted from ZCACHE.
				int deleted_tile_references = database.delete("tile_reference", "entry_id = ?",
						new String[] { offlineEntryId });
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Deleted "
						+ deleted_tile_references + " tile references for offline entry with id "
						+ offlineEntryId);
				if (tile_infos.size() > 0) {
					int deleted_tiles = 0;
					for (Pair<String, String> pair:tile_infos) {
						int result = database.delete("ZCACHE", "tile_hash = ? AND cache_key = ?",
								new String[] { pair.first, pair.second });
						DebugLog.debug(this.getClass(), "SAVE_OFFLINE: delete : (" + pair.first
								+ "," + pair.second + ") returned " + result);
						deleted_tiles += result;
					}
					DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Deleted " + deleted_tiles
							+ " tiles from ZCACHE ");
				}
			} else {
				cursor.close();
				database.delete("tile_reference", "entry_id = ?",
						new String[] { offlineEntryId });
			}
			return;
		}
	}

	/**
	 * deletes file references belonging to offline entries to be deleted and deletes all other
	 * affected files
	 * 
	 */
	private void deleteFileReferences(String offlineEntryId) {
		// Same HAVING filter as for tiles: only files referenced by this entry alone are picked
		// for deletion from disk.
		Cursor cursor = database.query("file_reference", new String[] { "file" }, null,
				new String[] { offlineEntryId }, "file",
				"entry_id = ? AND COUNT(entry_id) = 1", null);
		DebugLog.debug(this.getClass(), "SAVE_OFFLINE: FOUND " + cursor.getCount()
				+ " file references for offline entry with id " + offlineEntryId);
		while (true) {
			if (cursor.getCount() > 0) {
				Set<String> files = new HashSet<String>();
				while (cursor.moveToNext()) {
					files.add(cursor.getString(0));
				}
				cursor.close();
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Estimated " + files.size()
						+ " unused files that can be deleted...");
				// The cursor is read fully before the reference rows are removed, because the
				// query depends on them.
				int deleted_file_references = database.delete("file_reference",
						"entry_id = ?", new String[] { offlineEntryId });
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Deleted "
						+ deleted_file_references + " file references for offline entry with id "
						+ offlineEntryId);
				if (files.size() > 0) {
					int deleted_files = 0;
					for (String file:files) {
						// A failed delete (e.g. the file is already gone) is only counted and
						// logged.
						boolean result = new File(file).delete();
						DebugLog.debug(this.getClass(), "SAVE_OFFLINE: delete : (" + file
								+ ") returned " + result);
						deleted_files += result ? 1 : 0;
					}
					DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Deleted " + deleted_files
							+ " files ");
				}
			} else {
				cursor.close();
				database.delete("file_reference", "entry_id = ?",
						new String[] { offlineEntryId });
			}
			return;
		}
	}

	/**
	 * returns the paths of all referenced files
	 */
	private Set<String> getReferencedFiles() {
		Set<String> files = new HashSet<String>();
		// Returns an empty set when the database is closed.
		if (isOpen()) {
			Cursor cursor = database.query("file_reference", new String[] { "file" }, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				files.add(cursor.getString(0));
			}
			cursor.close();
		}
		return files;
	}

	/**
	 * call this method after deleting offline entries in the offline data base, if no offline
	 * entries are left it deletes the files in the Offline download directory and reopens the
	 * database
	 */
	private void cleanupUnreferencedFiles() {
		// An empty map counts as "no entries". That includes a closed database, for which
		// countEntriesByType returns nothing.
		boolean entriesEmpty = true;
		for (int numEntries:countEntriesByType().values()) {
			entriesEmpty = entriesEmpty && numEntries == 0;
		}
		if (entriesEmpty) {
			// delete everything in the Offline directory
			File offlineDir = getDirectory();
			// The recursive delete runs only on a directory named "Offline" whose path contains
			// the package name. Any other directory only loses matching database files and
			// referenced files.
			if (offlineDir.getAbsolutePath().contains(context.getPackageName())
					&& offlineDir.getName().equals("Offline")) {
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Deleting whole directory: " + offlineDir.getAbsolutePath());
				// The database is released before its files are deleted.
				close();
				FileUtils.deleteRecursively(offlineDir);
			} else {
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Deleting referenced files in directory: " + offlineDir.getAbsolutePath());
				// delete all referenced files still existing in this directory
				Set<String> referencedFiles = getReferencedFiles();
				close();
				File[] offlineFiles = offlineDir.listFiles(new OfflineDbFilenameFilter(this));
				if (offlineFiles != null) {
					for (File file:offlineFiles) {
						file.delete();
					}
				}
				for (String referenced:referencedFiles) {
					File referencedFile = new File(referenced);
					referencedFile.delete();
				}
			}
			// open() only works after close() has reset openTimestamp to -1; both branches call
			// close() above.
			offlineDir.mkdirs(); // recreate and optionally create the initial files again
			open();
		}
	}

	/**
	 * creates values for insert (specific alternative insert method!) using the arguments
	 * 
	 */
	protected ContentValues createMapEntryValues(String mapId, List<MapSource> layers,
			CameraPosition mapCenter, Set<TileKey> tileKeys, Set<String> files) {
		// References are stored only while open, before the entry row is inserted by insertEntry.
		if (isOpen()) {
			saveTileReferences(mapId, tileKeys);
			saveFileReferences(mapId, files);
		}
		ChainedGeocoder geocoder = new ChainedGeocoder(context);
		Location location = new Location(getClass().getName());
		location.setLatitude(mapCenter.target.latitude);
		location.setLongitude(mapCenter.target.longitude);
		// The reverse-geocoded feature name becomes the map entry's description.
		Address address = geocoder.reverse(location);
		DebugLog.debug(this.getClass(),
				"SAVE_OFFLINE: created offline entry map: " + (address != null ? address.getFeatureName() : null));
		ContentValues insert = new ContentValues(4);
		insert.put("id", mapId);
		insert.put("type", "map");
		insert.put("json", new com.google.gson.Gson().toJson(new OfflineMapEntry(mapId, layers,
				mapCenter, address != null ? address.getFeatureName() : null)));
		return insert;
	}

	/**
	 * referenced keys and files are put once
	 * 
	 */
	protected ContentValues createOoiEntryValues(String ooiId, Set<TileKey> tileKeys,
			Set<String> files) {
		if (isOpen()) {
			saveTileReferences(ooiId, tileKeys);
			saveFileReferences(ooiId, files);
		}
		ContentValues insert = new ContentValues(3);
		insert.put("id", ooiId);
		insert.put("type", "ooi");
		return insert;
	}

	/**
	 * opens database and stores it in this instance, use it in a fragment onResume() or activity
	 * oncreate call this method when starting an activity or fragment where OfflineStorage is used
	 * 
	 * @see close
	 */
	public void open() {
		// Repeated calls while open do nothing, so every open() needs one close() to release the
		// caller key.
		if (openTimestamp == -1) {
			openTimestamp = System.currentTimeMillis();
			OfflineDatabase offlineDatabase = OfflineDatabase.openDatabase();
			offlineDatabase.addCaller(getClass().getName().concat(Long.toString(openTimestamp)));
			this.database = offlineDatabase.getDatabase();
			this.directory = offlineDatabase.getDatabaseFile();
		}
	}

	/**
	 * use this method to add an offline entry and call it in the background thread
	 * 
	 */
	protected void insertEntry(ContentValues offlineEntryValues) {
		if (isOpen()) {
			// CONFLICT_REPLACE lets re-saving an existing id replace its row, with a new
			// created_at.
			offlineEntryValues.put("created_at", System.currentTimeMillis());
			getDatabase().insertWithOnConflict("offline_entry", null, offlineEntryValues,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * deletes the offline entry with its tile and file references and cleans up the offline
	 * directory if no entries are left
	 * 
	 * @param id of an offline entry to be deleted
	 */
	protected void deleteEntryAndCleanup(String id) {
		if (isOpen()) {
			deleteEntry(id, true);
			cleanupUnreferencedFiles();
		}
	}

	/**
	 * use this method to rename an offline entry, its tile and file references are moved to the
	 * new id
	 * 
	 */
	public void renameEntry(String oldId, String newId) {
		if (isOpen()) {
			// The single string works as a column list because it is inserted into the SELECT as
			// is.
			Cursor queryResult = database.query("offline_entry", new String[] {
					"type, json, created_at" }, "id = ?", new String[] { oldId }, null, null, null,
					"1");
			if (queryResult.moveToFirst()) {
				ContentValues entry = new ContentValues(4);
				entry.put("id", newId);
				entry.put("type", queryResult.getString(0));
				entry.put("json", queryResult.getString(1));
				entry.put("created_at", queryResult.getLong(2));
				queryResult.close();
				database.beginTransaction();
				// insert returns -1 on failure, e.g. when newId already exists. The transaction
				// then ends unmarked and nothing changes.
				long insertId = database.insert("offline_entry", null, entry);
				if (insertId != -1) {
					ContentValues values = new ContentValues(1);
					values.put("entry_id", newId);
					database.update("tile_reference", values, "entry_id = ?",
							new String[] { oldId });
					database.update("file_reference", values, "entry_id = ?",
							new String[] { oldId });
					long deleted = database.delete("offline_entry", "id = ?",
							new String[] { oldId });
					// The transaction is committed only if exactly one old row was removed;
					// otherwise the copy and the moved references roll back.
					if (deleted == 1) {
						database.setTransactionSuccessful();
					}
				}
				database.endTransaction();
			} else {
				queryResult.close();
			}
		}
	}

	public void deleteEntries(Collection<TourOrPoi> toursOrPois) {
		// Ids keep the iteration order of the collection.
		String[] entryIds = new String[toursOrPois.size()];
		int index = 0;
		for (TourOrPoi tourOrPoi:toursOrPois) {
			entryIds[index] = tourOrPoi.getId();
			++index;
		}
		deleteEntries(entryIds);
	}

	/**
	 * deletes the offline entries with the given ids in one transaction and cleans up the offline
	 * directory afterwards
	 * 
	 */
	public void deleteEntries(String... ids) {
		// null or an empty array does nothing.
		if (ids != null && ids.length > 0) {
			if (isOpen()) {
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Delete: beginTransaction");
				// One transaction covers all ids, so either all the entries are removed or none
				// are.
				database.beginTransaction();
				for (String id:ids) {
					deleteEntry(id, false);
				}
				database.setTransactionSuccessful();
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Delete: setTransactionSuccessful");
				database.endTransaction();
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Delete: endTransaction");

				Cursor zcacheCursor = database.query("ZCACHE", null, null, null, null, null, null);
				DebugLog.debug(this.getClass(), "SAVE_OFFLINE: Deleted entry: zcache size test: "
						+ zcacheCursor.getCount());
				zcacheCursor.close();

				// Runs after the transaction has ended, because it may close and reopen the
				// database.
				cleanupUnreferencedFiles();
			}
		}
	}

	/**
	 * closes database call this method in an activity/fragments onPause or onDestroy method
	 */
	public void close() {
		if (openTimestamp != -1) {
			OfflineDatabase offlineDatabase = OfflineDatabase.openDatabase();
			// The key must match the one built in open(), so it uses the same class name plus
			// timestamp.
			offlineDatabase.removeCaller(getClass().getName().concat(Long.toString(openTimestamp)));
			openTimestamp = -1;
			this.database = null;
			this.directory = null;
		}
	}

	/**
	 * 
	 * @return true if the database is not null and opened false else
	 */
	public boolean isOpen() {
		// Also false when the database file has been removed from disk, e.g. by
		// cleanupUnreferencedFiles.
		return database != null && database.isOpen()
				&& new File(database.getPath()).exists();
	}

	public Map<String, Integer> countEntriesByType() {
		Map<String, Integer> entries = new HashMap<String, Integer>();
		if (isOpen()) {
			// Grouped by type; types with no rows do not appear in the map.
			Cursor queryResult = database.query("offline_entry", new String[] {
					"type, COUNT(*)" }, null, null, "type", null, null);
			while (queryResult.moveToNext()) {
				entries.put(queryResult.getString(0), queryResult.getInt(1));
			}
			queryResult.close();
		}
		return entries;
	}

	/**
	 * @return a set of ooi ids of ooi entries in the offline storage
	 */
	public Set<String> getOoiEntryIds() {
		Set<String> ooiIds = new HashSet<String>();
		if (isOpen()) {
			Cursor queryResult = database.query("offline_entry", new String[] { "id" }, "type = ?",
					new String[] { "ooi" }, null, null, null);
			while (queryResult.moveToNext()) {
				ooiIds.add(queryResult.getString(0));
			}
			queryResult.close();
		}
		return ooiIds;
	}

	/**
	 * @return a set of map entry ddescriptions
	 */
	public Set<OfflineMapEntry> getMapEntries() {
		Set<OfflineMapEntry> mapEntries = new LinkedHashSet<OfflineMapEntry>();
		if (isOpen()) {
			Cursor queryResult = database.query("offline_entry", new String[] { "json" },
					"type = ?", new String[] { "map" }, null, null, "created_at DESC");
			com.google.gson.Gson serializer = new com.google.gson.Gson();
			while (queryResult.moveToNext()) {
				String json = queryResult.getString(0);
				OfflineMapEntry offlineMapEntry = serializer.fromJson(json, OfflineMapEntry.class);
				// A result without an id is treated as a failed read and retried with
				// parseMapEntry.
				if (offlineMapEntry == null || offlineMapEntry.id == null) {
					DebugLog.error(this.getClass(), "failed to deserialize OfflineMapEntry...");
					offlineMapEntry = parseMapEntry(json);
				}
				if (offlineMapEntry != null && offlineMapEntry.id != null) {
					mapEntries.add(offlineMapEntry);
				}
			}
			queryResult.close();
		}
		return mapEntries;
	}

	protected SQLiteDatabase getDatabase() {
		return database;
	}

	public File getDirectory() {
		return directory;
	}

	/**
	 * details of an offline map
	 * 
	 */
	@OAModel
	public static class OfflineMapEntry {

		public final String id;
		public final LatLng center;
		public final float zoom, bearing, tilt;
		public final String[] mapLayerNames;
		public final String description;

		/**
		 * 
		 * @param description the full description
		 */
		protected OfflineMapEntry(String id, List<MapSource> layers, CameraPosition position, String description) {
			this(id, MapLayer.toNameArray(layers), position, description);
		}

		protected OfflineMapEntry(String id, String[] layerNames, CameraPosition position, String description) {
			this.id = id;
			this.mapLayerNames = layerNames;
			// A null position leaves center null and zoom, bearing and tilt at 0.
			if (position != null) {
				this.center = position.target;
				this.zoom = position.zoom;
				this.bearing = position.bearing;
				this.tilt = position.tilt;
			} else {
				center = null;
				zoom = 0f;
				bearing = 0f;
				tilt = 0f;
			}
			this.description = description;
		}

		public String getSnapshotUri(Context context) {
			File snapFile = OfflineEntryManager.getSnapshotFile(context, this.id);
			if (snapFile != null) {
				return "file://" + snapFile.getAbsolutePath();
			}
			return null;
		}

	}

}
