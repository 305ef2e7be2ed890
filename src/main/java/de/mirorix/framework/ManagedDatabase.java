package de.mirorix.framework;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import de.mirorix.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base wrapper for SQLite databases that can be accessed on multiple threads.
 * <p>
 * Acts as a bridge between access of a database and its behaviour.
 * 
 */
public abstract class ManagedDatabase {
	/**
	 * Names of callers holding the database open. Duplicates are not stored, so each name counts
	 * once.
	 */
	private List<String> callers = new ArrayList<String>();
	private SQLiteDatabase database;

	/**
	 * Retrieves an instance of the database.
	 * Returned database is not thread safe and must be synchronised when required.
	 * 
	 * @return the open SQLiteDatabase or null if file access is not available or database could not be opened
	 */
	public synchronized SQLiteDatabase getDatabase() {
		// Opens lazily. After a failed open or a close, the next call tries to open again.
		if (database == null) openDatabase();
		// Returns null rather than a closed instance.
		return database != null && database.isOpen() ? database : null;
	}

	/**
	 * Add a thread to the caller list. Thread caller must remove their caller
	 * again.
	 *
	 * @param caller the caller
	 */
	public synchronized void addCaller(String caller) {
		// Adding an existing name changes nothing, so one removeCaller call releases it.
		if (!callers.contains(caller)) {
			callers.add(caller);
			DebugLog.info(getClass(), "added caller " + caller + ", current callers: " + callers.size());
		}
	}

	/**
	 * Remove a thread from the caller list. Closes the database when no caller remains.
	 *
	 * @param caller the caller
	 */
	public synchronized void removeCaller(String caller) {
		if (callers.contains(caller)) {
			callers.remove(caller);
			DebugLog.info(getClass(), "removed caller " + caller + ", current callers: " + callers.size());
		}
		// Runs even when the caller was not registered, so removing an unknown name while the list
		// is empty still closes the database.
		if (callers.size() == 0) {
			DebugLog.info(getClass(), "no caller remaining -> closing database");
			closeDatabase();
		}
	}

	/**
	 * Opens the database, creating it if necessary, and upgrades it if needed.
	 * Deletes the database files if it couldn't be opened.
	 */
	@SuppressLint("InlinedApi")
	private void openDatabase() {
		String path = null;
		File databasePath = getDatabaseFile();
		if (databasePath != null) {
			// Example: directory "/data/db" and name "app.db" give "/data/db/app.db". A null
			// directory means nothing is opened.
			path = databasePath.getAbsolutePath() + File.separator + getDatabaseName();
		}

		if (path != null) {
			DebugLog.info(getClass(), "Using database on path: " + path);

			int flags = SQLiteDatabase.CREATE_IF_NECESSARY;
			// From Jelly Bean on, write-ahead logging is requested through the open flags. Older
			// versions enable it after opening.
			if (useWriteAheadLogging() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				flags |= SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING;
			}
			try {
				database = (SQLiteDatabase.openDatabase(path, null, flags));
				if (useWriteAheadLogging() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					// write ahead logging only enabled below jelly bean. On newer versions, the enable write
					// ahead logging flag is passed to the open call itself
					database.enableWriteAheadLogging();
				}
				upgradeIfNeeded();
			} catch (SQLiteException ex) {
				ex.printStackTrace();
				// Closing and deleting here means the next getDatabase call creates a new empty
				// database file.
				closeDatabase();
				deleteDatabaseFiles(path);
				DebugLog.error(getClass(), "Database couldn't be opened");
			}
		}
	}

	/**
	 * Checks if the database must be upgraded and does so if needed.
	 */
	private void upgradeIfNeeded() {
		if (database != null) {
			DebugLog.debug(getClass(), "Database has version " + database.getVersion());
			// Any difference triggers onUpgrade, including a stored version higher than
			// getVersion().
			if (database.getVersion() != getVersion()) {
				DebugLog.debug(getClass(), "Updating database to version " + getVersion());
				try {
					onUpgrade(database);
					// The version is stored only after onUpgrade succeeds, so a failed upgrade is
					// retried on the next open.
					database.setVersion(getVersion());
					DebugLog.debug(getClass(), "Database updated to " + database.getVersion());
				} catch (Exception e) {
					e.printStackTrace();
					closeDatabase();
				}
			}
		}
	}

	/**
	 * Closes a connection to the database
	 */
	private void closeDatabase() {
		if (database != null) {
			database.close();
			// Cleared so getDatabase reopens instead of returning a closed instance.
			database = null;
		}
	}

	/**
	 * Deletes the database file and also the journal file if it exists.
	 *
	 * @param path the path
	 */
	private void deleteDatabaseFiles(String path) {
		File databaseFile = new File(path);
		if (databaseFile.exists()) {
			databaseFile.delete();
		}
		// String.replace swaps every occurrence. Example: "/data/db/app.db" with journal name
		// "app.db-journal" gives "/data/db/app.db-journal", but a directory containing the name is
		// changed as well.
		String journalPath = path.replace(getDatabaseName(), getJournalName());
		File journalFile = new File(journalPath);
		if (journalFile.exists()) {
			journalFile.delete();
		}
	}

	/**
	 * Gets the name of the database.
	 *
	 * @return the database name
	 */
	protected abstract String getDatabaseName();

	/**
	 * Gets the name of the journal file.
	 *
	 * @return the journal name
	 */
	protected abstract String getJournalName();

	/**
	 * Gets the directory containing the database file.
	 *
	 * @return the directory
	 */
	protected abstract File getDatabaseFile();

	/**
	 * Version of the database.
	 * May be enhanced each time changes should be applied to a database which
	 * is already set up and running.
	 *
	 * @return the version
	 */
	protected abstract int getVersion();

	/**
	 * called when database is opened and version is different than current database version.
	 *
	 * @param database the database
	 */
	protected abstract void onUpgrade(SQLiteDatabase database);

	/**
	 * Returns whether write-ahead-logging should be enabled.
	 *
	 * @return true if enabled
	 * @see SQLiteDatabase#enableWriteAheadLogging()
	 */
	protected abstract boolean useWriteAheadLogging();
}
