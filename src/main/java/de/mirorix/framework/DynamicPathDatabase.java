package de.mirorix.framework;

import android.database.sqlite.SQLiteDatabase;

import de.mirorix.util.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Base wrapper for SQLite databases with dynamic paths that can be accessed on multiple threads.
 *
 */
public abstract class DynamicPathDatabase extends ManagedDatabase {
	/**
	 * Current directory. addCaller and getDatabase use it; callers already attached stay on their
	 * previous path after it changes.
	 */
	private File                           directory;
	/**
	 * One connection per absolute directory path. Entries are never removed; a closed connection
	 * reopens on its next getDatabase.
	 */
	private Map<String, ManagedDatabase>   connections   = new HashMap<String, ManagedDatabase>();
	/**
	 * Caller name to the path it attached to, so removeCaller reaches the right connection after
	 * setDirectory.
	 */
	private Map<String, String>            attachedPaths = new HashMap<String, String>();

	public DynamicPathDatabase(File file) {
		this.directory = file;

	}

	/**
	 * Sets the current database directory.
	 */
	public synchronized void setDirectory(File file) {
		this.directory = file;
	}

	/**
	 * Attaches the caller to a connection for the current directory, creating the connection if needed.
	 *
	 */
	@Override
	public synchronized void addCaller(String caller) {
			// With no directory set, the caller is not recorded, and a later removeCaller for it
			// does nothing.
			if (directory != null) {
				DebugLog.debug(getClass(), "DynamicPathDatabase: attach for " + caller + ", " + directory.getAbsolutePath());
				// A caller already attached stays on its first path, even if the directory has
				// changed since.
				if (!attachedPaths.containsKey(caller)) {
					DebugLog.debug(getClass(), "DynamicPathDatabase: attach(1) for " + caller + ", " + directory.getAbsolutePath());
					attachedPaths.put(caller, directory.getAbsolutePath());
					ManagedDatabase database = connections.get(directory.getAbsolutePath());
					if (database == null) {
						DebugLog.debug(getClass(), "DynamicPathDatabase: attach(2) creating connection for " + caller + ", " + directory.getAbsolutePath());
						database = new DynamicPathConnection(this, directory);
						connections.put(directory.getAbsolutePath(), database);
					} else {
						DebugLog.debug(getClass(), "DynamicPathDatabase: attach(2) using existing connection for " + caller + ", " + directory.getAbsolutePath());
					}
					database.addCaller(caller);
				}
			}
	}

	@Override
	protected File getDatabaseFile() {
		// Returns the current directory, which may be null.
		return directory;
	}

	/**
	 * Detaches the supplied caller from the connection of its attached path.
	 */
	@Override
	public synchronized void removeCaller(String caller) {
		DebugLog.debug(getClass(), "DynamicPathDatabase: detach for " + caller);
		if (attachedPaths.containsKey(caller)) {
			DebugLog.debug(getClass(), "DynamicPathDatabase: detach(1) for " + caller);
			// The mapping is removed first, so a repeated removeCaller for the same name does
			// nothing.
			String path = attachedPaths.remove(caller);
			ManagedDatabase database = connections.get(path);
			if (database != null) {
				DebugLog.debug(getClass(), "DynamicPathDatabase: detach(2) from connection for " + caller);
				database.removeCaller(caller);
			} else {
				DebugLog.debug(getClass(), "DynamicPathDatabase: detach(2) from missing connection for " + caller);
			}
		}
	}

	/**
	 * Retrieves an instance of the database for the current directory.
	 * Returned database is not thread safe and must be synchronised when required.
	 *
	 * @return the open SQLiteDatabase or null if no connection exists or the database is not open
	 */
	@Override
	public synchronized SQLiteDatabase getDatabase() {
		ManagedDatabase connection = null;
		// Only the connection for the current directory is consulted. With no caller ever attached
		// there, this returns null.
		if (directory != null) connection = connections.get(directory.getAbsolutePath());
		SQLiteDatabase database = (connection != null) ? connection.getDatabase() : null;
		return (database != null && database.isOpen()) ? database : null;
	}
}
