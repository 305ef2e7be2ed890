/*
 * Stores detailed objects as JSON files named per language, reading from the app's oois directory
 * first and the offline directory second. Loads go through readDetailedFile and saves through
 * writeDetailedFile. Both, like deletion, hold a per-file-name lock from lockFor and drop the map
 * entry with evictLock afterwards. Lookups by id scan for file names ending in "<language>-<id>"
 * and take the object type from the text before the first dash. Saving writes the new file and
 * then removes other files for the same id and language.
 */
package de.mirorix.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedOoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.saveoffline.StorageUtils;
import de.mirorix.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailedOoiStore {

    /**
     * Maps file names to lock objects; it is only read or changed while synchronized on itself.
     */
    private static final Map<String, Object> fileLocks = new HashMap<String, Object>();

    public static <T extends DetailedOoi> T loadDetailed(final Ooi poi) {
        return loadDetailedInLanguage(poi, currentLanguage());
    }

    /**
     * The oois copy wins even when an offline copy exists; the offline file is read only when the
     * oois file is absent or fails to parse.
     */
    private static <T extends DetailedOoi> T loadDetailedInLanguage(final Ooi poi, final String language) {

        DebugLog.debug(DetailedOoiStore.class, "loading detailed " + poi.getFilename(language));

        DetailedOoi ooi = null;

        // First, check the oois directory.
        final File f = findCachedFile(poi, language);
        if (f != null && f.exists()) {
            ooi = readDetailedFile(f, poi.getMappingClassType());

            if (ooi != null) {
                DebugLog.debug(DetailedOoiStore.class, "loaded " + poi.getFilename(language));
            }
        }

        // Then, check the offline file.
        if (ooi == null) {
            final File offlineFile = findOfflineFile(poi, language);

            if (offlineFile != null && offlineFile.exists()) {
                ooi = readDetailedFile(offlineFile, poi.getMappingClassType());
            }
        }

        // May return null if no matching poi/file could be found.
        //noinspection unchecked
        return (T) ooi;
    }

    /**
     * Returns null on a missing file, an I/O error or malformed JSON; each of these is printed and
     * none is thrown.
     */
    public static <T extends DetailedOoi> T readDetailedFile(final File file, final Type type) {

        final Object lock = lockFor(file);

        DetailedOoi detailedOoi = null;

        // Readers and writers of the same file name take turns here, so a read in this process
        // never sees a half-written file from writeDetailedFile.
        synchronized (lock) {

            FileInputStream fileInputStream;

            try {
                fileInputStream = new FileInputStream(file);
                final JsonReader reader = JsonSerializer.openReader(fileInputStream);
                Gson gson = new Gson();

                try {
                    detailedOoi = gson.fromJson(reader, type);
                } catch (final JsonIOException ex) {
                    ex.printStackTrace();
                } catch (final JsonSyntaxException e) {
                    e.printStackTrace();
                } finally {
                    reader.close();
                    fileInputStream.close();
                }
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }

        }

        // Runs after the synchronized block, so the map holds an entry only while a file is in
        // use.
        evictLock(file);

        //noinspection unchecked
        return (T) detailedOoi;
    }

    /**
     * Null when no file for the id and language has a name that starts with a known type.
     */
    public static <T extends DetailedOoi> T loadDetailedById(final String id, final String language) {
        final Ooi ooi = findOoi(id, language);
        return ooi != null ? loadDetailedInLanguage(ooi, language) : null;
    }

    /**
     * Only the name is the key, so files with equal names share a lock even when they sit in
     * different directories.
     */
    private static Object lockFor(final File file) {
        synchronized (fileLocks) {
            Object lock = fileLocks.get(file.getName());
            if (lock == null) {
                // Interning returns the same object for equal names on every call, so locking
                // still excludes other threads after evictLock has removed the entry.
                lock = file.getName().intern();
                fileLocks.put(file.getName(), lock);
            }
            return lock;
        }
    }

    private static String currentLanguage() {
        return AppConfig2.getSessionProvider().resolveLanguage();
    }

    public static <T extends DetailedOoi> boolean saveDetailed(final T detailedOoi) {
        return saveDetailedInLanguage(detailedOoi, currentLanguage());
    }

    private static <T extends DetailedOoi> boolean writeDetailedFile(final T ooi, final File file) {

        boolean success = false;
        final Object lock = lockFor(file);

        synchronized (lock) {

            FileOutputStream fileOutputStream;

            try {
                fileOutputStream = new FileOutputStream(file);
                try {
                    final JsonWriter writer = JsonSerializer.openWriter(fileOutputStream);
                    final GsonBuilder builder = new GsonBuilder();
                    builder.disableHtmlEscaping();

                    // Serializes with the object's own mapping type rather than the declared type
                    // T.
                    builder.create().toJson(ooi, ooi.getMappingClassType(), writer);

                    writer.close();
                    success = true;
                } catch (final JsonIOException e) {
                    e.printStackTrace();
                } finally {
                    fileOutputStream.close();
                }
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        evictLock(file);
        return success;
    }

    /**
     * The existing files are listed before writing so that the new name can be told apart from
     * older ones. Files for the same id under other names, such as another type prefix, are
     * deleted only after a successful write.
     */
    public static <T extends DetailedOoi> boolean saveDetailedInLanguage(final T ooi, final String language) {
        DebugLog.debug(DetailedOoiStore.class, "saving detailed " + ooi.getFilename(language));

        // When the oois directory has no match, this list comes from the offline directory, so
        // those files are the ones cleaned up.
        final List<File> existingFiles = listFilesFor(ooi.getId(), language);

        final File file = new File(AppDirectories.getOoisDirectory(), ooi.getFilename(language));
        final boolean success = writeDetailedFile(ooi, file);

        if (success) {
            DebugLog.debug(DetailedOoiStore.class, "saved " + ooi.getFilename(language));

            // remove all other files with the same id
            for (final File existingFile : existingFiles) {
                // The freshly written file is kept. Because names are compared rather than paths,
                // an offline file with the same name is kept too.
                if (!existingFile.getName().equals(file.getName())) {
                    final Object lock = lockFor(existingFile);
                    synchronized (lock) {
                        if (existingFile.exists()) {
                            existingFile.delete();

                            DebugLog.debug(DetailedOoiStore.class, "deleted " + existingFile.getName());
                        }
                    }
                    evictLock(existingFile);
                }
            }
        }

        return success;
    }

    /**
     * True when some file in either directory ends with the current language and id and its name
     * starts with a known type; the file's content is never read.
     */
    public static boolean hasDetailed(final String id) {

        final Ooi poi = findOoi(id, currentLanguage());
        return poi != null;
    }

    // Files in the directory whose names end with "<language>-<id>"
    private static File[] listMatchingFiles(final File directory, final String id, final String language) {
        // A missing directory gives null, which listFilesFor treats like no match.
        return directory != null ? directory.listFiles(new IdSuffixFilter(language, id)) : null;
    }

    public static <T extends DetailedOoi> T loadDetailedCurrent(final String id) {
        return loadDetailedById(id, currentLanguage());
    }

    private static Ooi findOoi(final String id, final String language) {
        final Set<Ooi> uniqueOoi = new HashSet<Ooi>();

        for (final File file : listFilesFor(id, language)) {
            // The text before the first dash names the type; a name with no dash, or with an
            // unknown type, is skipped.
            final int pos = file.getName().indexOf("-");

            if (pos > -1) {
                final OoiType ooiType = OoiType.getByName(file.getName().substring(0, pos));

                if (!ooiType.equals(OoiType.UNKNOWN)) {
                    uniqueOoi.add(new Ooi(id, ooiType));
                }
            }
        }

        // return any element from the set
        return uniqueOoi.size() > 0 ? uniqueOoi.iterator().next() : null;
    }

    /**
     * Looks only for the exact file name the object uses in the given language.
     */
    private static File findOfflineFile(final Ooi poi, final String language) {
        // check the offline folder
        File offlineDir = StorageUtils.getOfflineDir(MyApplication.getAppContext());

        // If the folder is not available, skip this here.
        if (offlineDir != null) {
            final File potentialFile = new File(offlineDir, poi.getFilename(language));
            if (potentialFile.exists()) {
                return potentialFile;
            }
        }

        return null;
    }

    private static void evictLock(final File file) {
        synchronized (fileLocks) {
            fileLocks.remove(file.getName());
        }
    }

    /**
     * The filter compares whole names, so at most one file can match. Null when the directory is
     * unavailable or has no such file.
     */
    private static File findCachedFile(final Ooi ooi, final String language) {

        final File ooisDir = AppDirectories.getOoisDirectory();
        File[] files = null;

        if (ooisDir != null) {
            files = ooisDir.listFiles(new OoiFilenameFilter(ooi, language));
        }

        return files != null && files.length > 0 ? files[0] : null;
    }

    /**
     * The offline directory is searched only when the oois directory yields nothing, so the two
     * are never mixed. The list is never null.
     */
    private static List<File> listFilesFor(final String id, final String language) {
        File[] files = listMatchingFiles(AppDirectories.getOoisDirectory(), id, language);

        if (files == null || files.length == 0) {
            files = listMatchingFiles(StorageUtils.getOfflineDir(MyApplication.getAppContext()), id, language);
        }

        return files != null ? Arrays.asList(files) : new ArrayList<File>();
    }

    /**
     * Removes every matching file for the current language, but only from the one directory
     * listFilesFor picked.
     */
    public static void deleteDetailed(final String id) {

        final String language = currentLanguage();
        DebugLog.debug(DetailedOoiStore.class, "deleting detailed " + language + "-" + id);

        for (final File file : listFilesFor(id, language)) {
            final Object lock = lockFor(file);

            synchronized (lock) {
                if (file.exists()) {
                    file.delete();
                    DebugLog.debug(DetailedOoiStore.class, "deleted " + file.getName());
                }
            }

            evictLock(file);
        }
    }
}
