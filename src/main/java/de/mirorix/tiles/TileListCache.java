/*
 * Keeps up to four parsed tile lists in memory, keyed by id, and loads missing ones from
 * app-private files named tilelists-<id>, with an optional URL-encoded ETag suffix. On a cache
 * miss, create calls loadTileList, which finds the files (seeding them from a bundled resource
 * when none exist), keeps only the newest and parses its "all" and "transp" sections. If the file
 * is older than twelve hours and the device is online, it also starts a background download,
 * conditional when the file name carries an ETag. downloadTileList writes new lists through a
 * temporary file, so the current file stays usable when a download fails. When no usable file
 * exists, an empty pair is returned at once and, if online, a download is started.
 */
package de.mirorix.tiles;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.drasator.common.AsyncRunner;

import de.mirorix.apkexpansion.ExpansionRouter;
import de.mirorix.application.ServerUrls;
import de.mirorix.framework.HttpRequest;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;
import de.mirorix.util.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

public class TileListCache extends LruCache<String, TileIndexPair> {
    private static final String FILENAME_PREFIX = "tilelists-";

    /* 12 hours */
    private static final long MAX_AGE = 43200000L;

    private Context context;

    public TileListCache(final Context context) {
        // LruCache without a sizeOf override counts each entry as one, so at most four tile lists
        // stay in memory.
        super(4);
        this.context = context;
    }

    /**
     * Downloads an offlineTileList from the server into the local
     * storage. Current file will not be deleted. This will allow using
     * offlineTileList when this download was not successful.
     *
     * @param tileList
     * @param eTag     etag of the tilelist loaded from disk (null if there is no tilelist
     *                 loaded from disk)
     * @return the file name of the stored offlineTileList, or null when the download
     *         failed or was empty
     */
    final String downloadTileList(final String tileList, final String eTag) {
        final HttpRequest req = new HttpRequest(context);

        // A stored ETag makes this a conditional GET, so the server can answer 304 instead of
        // sending the list again.
        if (eTag != null && !eTag.isEmpty()) {
            req.header("If-None-Match", eTag);
        }

        String newTileListFileName = null;

        final String url = String.format(Locale.ENGLISH, "%s://www.tileserver.example/portal/tilelist/%s.jsonp", ServerUrls.getScheme(), tileList);
        final int responseCode = req.get(url).getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            req.disconnect();
            /* when we got a tileList already from disk, but the newly downloaded one hasnt changed
             * we want to 'touch' the previous file */

            DebugLog.debug(getClass(), "received 304 not modified for tilelist " + tileList);
            // On 304 the existing file is named from the same ETag. Bumping its modified time
            // resets the twelve-hour age check in loadTileList and keeps it newest in the sort.
            newTileListFileName = TileListCache.FILENAME_PREFIX.concat(tileList).concat("-").concat(this.encodeEtag(eTag));
            new File(this.context.getFilesDir(), newTileListFileName).setLastModified(System.currentTimeMillis());
        } else if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream in = req.openStream();
            if (in != null) {
                final String tileListETag = req.getHeader("ETag");

                // Builds tilelists-<id>, plus a dash and the encoded ETag when one is sent. For
                // example, ETag W/"v1" for de_topo becomes tilelists-de_topo-%22v1%22 once the
                // weak prefix is removed.
                newTileListFileName = TileListCache.FILENAME_PREFIX.concat(tileList);
                if (tileListETag != null && !tileListETag.isEmpty()) {
                    final String unweakedTileListETag;
                    // The weak W/ prefix is dropped, so the file name keeps only the quoted tag
                    // that is later sent back as If-None-Match.
                    if (tileListETag.startsWith("W/") && tileListETag.length() >= 2) {
                        unweakedTileListETag = tileListETag.substring(2);
                    } else {
                        unweakedTileListETag = tileListETag;
                    }
                    DebugLog.debug(getClass(), "updated tilelist " + tileList + " has ETag " + unweakedTileListETag);
                    newTileListFileName = newTileListFileName.concat("-").concat(this.encodeEtag(unweakedTileListETag));
                }

                DebugLog.debug(getClass(), "updated tilelist " + tileList + ": new filename " + newTileListFileName);

                // Writing under a tmp- name first means a failed or partial download never
                // replaces the current list. The tmp- prefix also keeps the file out of
                // TileListFilter's prefix match.
                final String tmpTileListFileName = "tmp-".concat(newTileListFileName);
                OutputStream out = null;
                try {
                    out = this.context.openFileOutput(tmpTileListFileName, Context.MODE_PRIVATE);
                    long written = StreamUtils.copy(in, out);
                    out.close();
                    out = null;

                    // A 200 response with zero bytes counts as a failure, and null tells the
                    // caller nothing was stored.
                    if (written == 0) {
                        /* received HTTP 200 with an empty body => this is invalid,
                         * obviously the request was technically successful, but the
                         * result is totally off... */

                        /* therefore we delete the newly created file from disk */
                        this.context.deleteFile(tmpTileListFileName);
                        newTileListFileName = null;
                    } else if (!new File(this.context.getFilesDir(), tmpTileListFileName).renameTo(new File(this.context.getFilesDir(), newTileListFileName))) {
                        this.context.deleteFile(tmpTileListFileName);
                        newTileListFileName = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    this.context.deleteFile(tmpTileListFileName);
                    newTileListFileName = null;
                } finally {
                    // Both streams are closed here on every path; out is already null after a
                    // successful close.
                    StreamUtils.closeQuietly(in);
                    StreamUtils.closeQuietly(out);
                }
            }
        }

        // Any status other than 200 or 304 returns null. Older files for this id are not touched
        // here; loadTileList deletes them on its next load.
        return newTileListFileName;
    }

    private File[] findTileListFiles(final String fileName) {
        // A prefix match, so files are found whatever ETag suffix they carry.
        final TileListFilter filter = new TileListFilter(this, fileName);
        File[] result = this.context.getFilesDir().listFiles(filter);

        // Nothing on disk for this id: seed it from the bundled resource of the same name,
        // together with an optional "<name>-etag" resource that holds its ETag.
        if (result == null || result.length == 0) {
            DebugLog.debug(getClass(), "no tileList files for  " + fileName + " -> try to copy from apiCache");

            InputStream in = null;
            InputStream inEtag = null;
            OutputStream out = null;
            try {
                in = ExpansionRouter.openResource(this.context, fileName);
                // A missing ETag resource is not an error; the list is then stored without a
                // suffix, and its first refresh downloads without If-None-Match.
                try {
                    inEtag = ExpansionRouter.openResource(this.context, fileName.concat("-etag"));
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                }
                if (in != null) {
                    String etag = null;
                    if (inEtag != null) {
                        final BufferedReader reader = new BufferedReader(StreamUtils.utf8Reader(inEtag));
                        String line;
                        StringBuilder sb = new StringBuilder();
                        // All lines of the ETag resource are joined without separators.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                        etag = sb.toString();
                    }

                    final String outFileName;
                    if (etag != null && !etag.isEmpty()) {
                        if (etag.startsWith("W/") && etag.length() >= 2) {
                            etag = etag.substring(2);
                        }
                        outFileName = fileName.concat("-").concat(this.encodeEtag(etag));
                        DebugLog.debug(getClass(), "copying tileList from apicache: " + fileName + ", with eTag=" + etag);
                    } else {
                        outFileName = fileName;
                        DebugLog.debug(getClass(), "copying tileList from apicache: " + fileName + ", no etag provided");
                    }
                    // The copy uses the same file naming as downloads, so loadTileList can read
                    // its ETag back from the name.
                    out = this.context.openFileOutput(outFileName, Context.MODE_PRIVATE);

                    StreamUtils.copy(in, out);
                    out.flush();
                }
            } catch (IOException ioe) {
                // Copy failures are only logged; the second listing below decides what the caller
                // gets.
                DebugLog.error(getClass(), "error copying tileList from apicache: " + fileName);
                ioe.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                if (inEtag != null) {
                    try {
                        inEtag.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }

            // Lists again to pick up the seeded file; the result is still empty or null if no
            // resource could be copied.
            result = this.context.getFilesDir().listFiles(filter);
        }

        return result;
    }

    /**
     * URL-encoding turns quotes, slashes and other ETag characters into file-name characters; for
     * example, "abc" with its quotes becomes %22abc%22. If UTF-8 is unsupported, the value comes
     * back unchanged.
     */
    private String encodeEtag(String value) {
        String result;

        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        result = value;

        return result;
    }

    /**
     * Reverses encodeEtag; if UTF-8 is unsupported, the input comes back unchanged.
     */
    private String decodeEtag(String value) {
        String result;

        try {
            result = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            result = value;
        }

        return result;
    }

    /**
     * Downloads the given tileList without sending an eTag.
     *
     * @param tilelist
     * @return the file name of the stored tileList, or null
     */
    final String refreshTileList(final String tilelist) {
        // With no ETag the request is unconditional, so a 200 response always writes a fresh file.
        return this.downloadTileList(tilelist, null);
    }

    public TileIndexPair loadTileList(final String id) {
        final String filenamePrefix = FILENAME_PREFIX.concat(id);

        final File[] tileListFiles = this.findTileListFiles(filenamePrefix);

        if (tileListFiles != null && tileListFiles.length > 0) {
            // After the ascending sort the newest file is last, and the loop deletes all others,
            // including files left behind under earlier ETags.
            Arrays.sort(tileListFiles, new FileModifiedComparator(this));

            /* delete older tilelist files */
            for (int i = 0; i < tileListFiles.length - 1; i++) {
                tileListFiles[i].delete();
            }

            final File tileListFile = tileListFiles[tileListFiles.length - 1];
            final String etaggedTileListFilename = tileListFile.getName(); /* something like tilelists-<id>-<encoded etag> */

            DebugLog.debug(getClass(), "found tileList file: " + tileListFile.getAbsolutePath());

            try {
                DebugLog.debug(getClass(), "parsing tileList file: " + tileListFile.getAbsolutePath());

                // Extracts the "all" and "transp" sections. If getTileList("transp") returns null,
                // the TileIndexPair constructor substitutes an empty index.
                final TileListParser parser = new TileListParser().register("all").register("transp").parse(this.context.openFileInput(etaggedTileListFilename));
                final TileIndex index = parser.getTileList("all");

                DebugLog.debug(getClass(), "parsed tileList file: " + tileListFile.getAbsolutePath() + " " + (index != null));

                if (index != null) {
                    DebugLog.debug(getClass(), "successfully loaded tileList from file: " + tileListFile.getAbsolutePath());

                    /* in case we _have_ an up-to-date tileList, check if really
                     * the tileList hasn't changed... */
                    /* but only if we actually have internet! */
                    if (NetworkUtils.isConnectedOrConnecting() && (System.currentTimeMillis() - tileListFile.lastModified()) > MAX_AGE) {
                        // Reads the ETag back from the file name: removing the prefix from
                        // tilelists-de_topo-%22v1%22 leaves -%22v1%22, the dash is dropped, and
                        // decoding gives "v1" with its quotes. A name without a suffix leaves an
                        // empty string, and an unconditional preload runs instead.
                        final String tileListETag = etaggedTileListFilename.replace(filenamePrefix, "");
                        if (!tileListETag.isEmpty() && tileListETag.startsWith("-")) {
                            /* Exact etag found. So download with ETag */
                            final String eTag = this.decodeEtag(tileListETag.substring(1));
                            DebugLog.debug(getClass(), "updating tileList " + id + " with eTag " + eTag);
                            AsyncRunner.runBackground(new TileListLoadRunnable(this, id, eTag));
                        } else {
                            DebugLog.debug(getClass(), "updating tileList " + id + " with no provided eTag");
                            /* No etag found. Download without ETag. */
                            AsyncRunner.runBackground(new TileListPreloadRunnable(this, id));
                        }
                    }

                    // Returned without waiting for any background refresh.
                    return new TileIndexPair(index, parser.getTileList("transp"));
                } else {
                    // A null main index falls through to the download path below.
                    DebugLog.error(getClass(), "tileList broken. TileListParser returned null");
                }
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.error(getClass(), "tileList broken. Exception: " + e.getMessage());
            }
        }

        DebugLog.debug(getClass(), "tilelist " + id + " not found in internal storage...");
        // Offline, nothing is started and only the empty pair is returned.
        if (NetworkUtils.isConnectedOrConnecting()) {
            /* no file found. We need to load the list over the internet */
            DebugLog.debug(getClass(), "starting asynchronous task to load the missing tile list in background");
            /* Load content asynchronously for the users */
            AsyncRunner.executeWithResult(new TileListCallable(this, id), new TileListLoadCallback(this, id));
            /* don't wait. Return an empty tilelist. */
        }
        DebugLog.error(getClass(), "error loading tilelist " + id + "... returning empty tilelist");
        // An empty pair contains no tile. LruCache stores create's result, so this pair stays
        // cached under the id until it is evicted or replaced.
        return new TileIndexPair(null, null);
    }

    @Override
    public TileIndexPair create(final String id) {
        // LruCache calls this on a miss and caches the result under id.
        return this.loadTileList(id);
    }
}
