/*
 * Decides where offline data lives and drives the migration away from the older compat storage
 * mode. The single instance scans mounted volumes when it is created. getOfflineDir picks a
 * writable manual directory first, then a preferred external card directory when that setting is
 * on, then the app's external files directory. The static dialog methods form a chain: a positive
 * answer in showCompatDialog leads to confirmDelete, whose choice reaches finishMigration.
 * finishMigration clears the compat preferences and may delete the old tile databases found by
 * findOldTileDatabases in a FileDeleteTask.
 */
package de.mirorix.saveoffline;

import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.util.DebugLog;
import de.mirorix.util.StreamUtils;
import com.drasator.common.TaskCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OfflineStorageManager {

	/**
	 * Filled from the fuse entries of the mount output and cleared on every scan.
	 */
	private List<String>				mountedInternalDirs	= new ArrayList<>();
	/**
	 * External volume roots from the last scan; hasExternalStorage and getPreferredStorageDir read
	 * it, so it is only as current as the last scanMountPoints call.
	 */
	private List<String>				mountedExternalDirs	= new ArrayList<>();
	private static OfflineStorageManager	instance			= null;

	private OfflineStorageManager() {
		scanMountPoints();
	}

	public static OfflineStorageManager getInstance() {
		if (instance == null) {
			instance = new OfflineStorageManager();
		}
		return instance;
	}

	public static void showCompatDialog(BaseActivity activity) {
		showCompatDialogWithCallback(activity, null);
	}

	public static void showCompatDialogWithCallback(BaseActivity activity, TaskCallback callback) {
		activity.showDialogWithListener(AlertDialogFragment.builder().setMessage(R.string.offline_compat_mode_message)
				.setPositiveButton(R.string.Jetzt_umsteigen)
				.setNegativeButton(R.string.Spaeter_umsteigen),
				new CompatModeConfirmListener(activity, callback));

	}

	/**
	 * The three preference writes come first, so compat mode ends even when deletion follows. When
	 * delete is false and old databases exist, FileDeleteTask shows the toast and calls the
	 * callback once it finishes. Otherwise both happen here at once, but only if the activity is
	 * still active.
	 */
	static void finishMigration(final BaseActivity activity, TaskCallback callback, boolean delete) {
		Services.getOfflineStoragePreferences().setUseCompatMode(false);
		Services.getOfflineStoragePreferences().setUseAdditionalSd(false);
		Services.getOfflineStoragePreferences().setCheckCompatMode(false);
		if (!delete) {
			final Set<String> dbs = findOldTileDatabases();
			final int count = dbs.size();
			if (count > 0) {
				FileDeleteTask task = new FileDeleteTask(activity, R.string._Wird_geloescht___, false, activity, callback);
				task.runOnPool(findOldTileDatabases().toArray(new String[count]));
				return;
			}
		}
		if (activity.isActive()) {
			Toast.makeText(activity, R.string.Die_verbesserte_Offline_Funktionalitaet_kann_nun_genutzt_werden_, Toast.LENGTH_LONG)
					.show();
			if (callback != null) {
				callback.onComplete();
			}
		}
	}

	static void confirmDelete(BaseActivity activity, final TaskCallback callback) {
		activity.showDialogWithListener(AlertDialogFragment.builder()
				.setMessage(R.string.offline_compat_mode_delete_message)
				.setPositiveButtonText(activity.getString(R.string.Ja).concat(" (").concat(activity.getString(R.string.Empfohlen)).concat(")"))
				.setNegativeButton(R.string.Nein)
				.setCancelable(true),
				new CompatModeDeleteListener(activity, callback));

	}

	/**
	 * Collects candidate directories: the recent manual directories plus the current offline,
	 * external app and preferred storage directories. Returns the absolute path of each readable
	 * offline_tiles.sqlite found in them, and the set drops paths found twice.
	 */
	public static Set<String> findOldTileDatabases() {
		Set<String> dirs = Services.getOfflineStoragePreferences().getRecentManualDirectories();
		OfflineStorageManager manager = OfflineStorageManager.getInstance();
		// getOfflineDir may rescan mount points and create directories as a side effect.
		File f = manager.getOfflineDir();
		if (f != null) {
			dirs.add(f.getAbsolutePath());
		}
		f = manager.getExternalAppDir();
		if (f != null) {
			dirs.add(f.getAbsolutePath());
		}
		String path = manager.getPreferredStorageDir();
		if (path != null) {
			dirs.add(path);
		}
		DebugLog.debug(OfflineStorageManager.class, "TileDB-MigrationTask: looking for old db files in " + dirs.size() + " directories");
		Set<String> databases = new HashSet<>();
		for (String directory : dirs) {
			f = new File(directory, "offline_tiles.sqlite");
			if (f.exists() && f.canRead()) {
				DebugLog.debug(OfflineStorageManager.class, "TileDB-MigrationTask found old tile db on " + f.getAbsolutePath());
				databases.add(f.getAbsolutePath());
			} else {
				DebugLog.debug(OfflineStorageManager.class, "TileDB-MigrationTask no old tile db on " + f.getAbsolutePath());
			}
		}
		DebugLog.debug(OfflineStorageManager.class, "TileDB-MigrationTask found " + databases.size() + " databases in  " + dirs.size()
				+ " directories");
		return databases;
	}

	/**
	 * True only if manual storage is enabled, a path is set, and that path, created here if
	 * missing, is a readable and writable directory; a failed mkdirs just yields false.
	 */
	private static boolean isCustomDirWritable() {
		boolean isDir = false;
		if (Services.getOfflineStoragePreferences().isUseManualDirectory()) {
			String path = Services.getOfflineStoragePreferences().getManualDirectory();
			if (path != null) {

				File f = new File(path);
				if (!f.exists()) {
					f.mkdirs();
				}
				if (f.exists() && f.isDirectory() && f.canRead() && f.canWrite()) {
					isDir = true;
				}
			}
		}
		return isDir;
	}

	private boolean hasUsableExternalStorage() {
		// Rescanning first makes the external list reflect volumes mounted or removed since the
		// last scan; the scan runs even when the additional-SD setting is off.
		scanMountPoints();
		return Services.getOfflineStoragePreferences().isUseAdditionalSd() && hasExternalStorage();
	}

	/**
	 * Below API 19 the result is path plus /AlpRegio, so /mnt/sdcard1 becomes
	 * /mnt/sdcard1/AlpRegio; from API 19 it is path/Android/data/<package>/files.
	 */
	public String buildAppDir(String path) {
		if (Build.VERSION.SDK_INT < 19) {
			return path.concat("/").concat("AlpRegio");
		} else {
			return path.concat("/Android/data/")
					.concat(MyApplication.getAppContext().getPackageName())
					.concat("/files");
		}
	}

	/**
	 * Rebuilds both lists from the output of the mount command, then, on API 19 and later, adds
	 * directories listed under /storage. An exception while reading is printed and the scan keeps
	 * what it collected; the reader is closed and the process destroyed in every case.
	 */
	public void scanMountPoints() {
		mountedInternalDirs.clear();
		mountedExternalDirs.clear();
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		BufferedReader br = null;

		try {
			proc = runtime.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line;
			File mountpoint;
			String[] entries;
			while ((line = br.readLine()) != null) {
				if (line.contains("secure") || line.contains("asec")) {
					continue;
				}
				// fat is tested before fuse, so a line containing both counts as fat, and fat
				// lines are used only below API 19.
				if (line.contains("fat")) {
					if (Build.VERSION.SDK_INT < 19) {
						// The second space-separated field is the mount point: in "dev /mnt/extSd
						// vfat rw", entries[1] is /mnt/extSd.
						entries = line.split(" ");
						if (entries.length > 1) {
							mountpoint = new File(entries[1]);
							DebugLog.info(getClass(), "Found external mount: " + mountpoint.getPath() + " " + mountpoint.exists());
							if (mountpoint.exists()
									&& (mountpoint.getPath().startsWith("/mnt") || mountpoint.getPath().startsWith("/storage"))) {
								mountedExternalDirs.add(entries[1]);
							}
						}
					}
				} else if (line.contains("fuse")) {
					entries = line.split(" ");
					if (entries.length > 1) {
						mountpoint = new File(entries[1]);
						DebugLog.info(getClass(), "Found internal mount: " + mountpoint.getPath() + " " + mountpoint.exists());
						if (mountpoint.exists() && (mountpoint.getPath().startsWith("/mnt") || mountpoint.getPath().startsWith("/storage"))) {
							mountedInternalDirs.add(entries[1]);
						}
					}
				}
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(br);
			if (proc != null) {
				proc.destroy();
			}
		}

		if (Build.VERSION.SDK_INT >= 19) {
			File baseDir = new File("/storage/");
			if (baseDir.isDirectory()) {
				String[] dirs = baseDir.list();
				if (dirs != null && dirs.length > 0) {
					File dir;
					DebugLog.info(getClass(), "found " + dirs.length + " storage directories");
					for (int i = 0; i < dirs.length; i++) {
						if (dirs[i] == null) {
							DebugLog.info(getClass(), (i + 1) + ". directory is null");
						} else {
							DebugLog.info(getClass(), (i + 1) + ". directory: " + dirs[i]);
							dir = new File(baseDir, dirs[i]);
							if (dir.exists() && dir.isDirectory()) {
								String name = dir.getName().toLowerCase(Locale.GERMAN);
								// Names are lowercased first, so SDCARD0 or USB1 are excluded too;
								// every other existing directory counts as external.
								if (!name.equals("sdcard0") && !name.equals("emulated") && !name.equals("self") && !name.startsWith("usb")) {
									DebugLog.info(getClass(), "directory is ready for use");
									mountedExternalDirs.add(dir.getPath());
								}
							}
						}
					}
				}
			}
		}
		DebugLog.error(getClass(), "ExtStorageDir: " + Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * Returns null unless external storage is mounted; otherwise returns the app's external files
	 * directory, or AlpRegio under primary storage in compat mode, creating it if missing.
	 */
	public File getExternalAppDir() {
		File extAppDir = null;
		if (ExternalStorageDirectories.isExternalStorageMounted()) {
			if (!Services.getOfflineStoragePreferences().isUseCompatMode()) {
				extAppDir = MyApplication.getAppContext().getExternalFilesDir(null);
			} else {
				extAppDir = new File(Environment.getExternalStorageDirectory(), "AlpRegio");
			}
			if (extAppDir != null && !extAppDir.exists()) {
				extAppDir.mkdirs();
			}
		}
		return extAppDir;
	}

	/**
	 * Can return null when no manual directory is usable and external storage is neither usable
	 * nor mounted, or when the preferred card directory cannot be created.
	 */
	public File getOfflineDir() {
		File offlineDir = null;
		if (isCustomDirWritable()) {
			offlineDir = new File(Services.getOfflineStoragePreferences().getManualDirectory());
		} else {
			if (hasUsableExternalStorage()) {
				String preferredDir = getPreferredStorageDir();
				if (preferredDir != null) {
					offlineDir = new File(preferredDir);
				}
			} else if (ExternalStorageDirectories.isExternalStorageMounted()) {
				offlineDir = getExternalAppDir();
			}
		}
		if (offlineDir != null && !offlineDir.exists()) {
			offlineDir.mkdirs();
		}
		return offlineDir;
	}

	public boolean hasExternalStorage() {
		// Below API 19, the result is false if any found mount equals the primary external storage
		// path, even when other mounts were found.
		if (Build.VERSION.SDK_INT < 19) {
			String primary = Environment.getExternalStorageDirectory().getPath();
			for (String ext : mountedExternalDirs) {
				if (ext.equals(primary)) {
					return false;
				}
			}
			return mountedExternalDirs.size() > 0;
		} else {
			return mountedExternalDirs.size() > 0;
		}
	}

	public String getPreferredStorageDir() {
		String dir = null;
		if (hasExternalStorage()) {
			String prefered = Services.getOfflineStoragePreferences().getAdditionalSdDirectory();
			if (prefered == null) {
				// hasExternalStorage is true only with a non-empty list, so index 0 exists.
				prefered = mountedExternalDirs.get(0);
			}
			dir = buildAppDir(prefered);
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (!file.exists()) {
				dir = null;
			}
		}
		return dir;
	}

	/**
	 * Returns the field itself, so each later scan clears and refills the list callers hold.
	 */
	public List<String> getExternalDirs() {
		return mountedExternalDirs;
	}
}
