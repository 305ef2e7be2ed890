/*
 * Caches API results of any Gson-mappable type as JSON files in the app's private storage.
 * loadWithFallback is the main path: it reads the file, optionally falls back to the provider's
 * API cache, and otherwise fetches through the subclass's buildRequest and stores the result. A
 * cache hit triggers refreshIfStale, which hands an AsyncCacheUpdate to a background runner that
 * calls back into fetchFromApi and writeCache. reloadFromWeb forces the miss path by deleting the
 * file first.
 */
package de.mirorix.api;

import android.content.Context;

import com.drasator.common.AsyncRunner;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;
import de.mirorix.objects.Property;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;
import de.mirorix.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class DataCache {

    private Context context;
    private AppConfig config;
    private Gson gson;
    private GenericProvider provider;

    public DataCache(Context context) {
        this.context = context;
        this.config = AppConfig2.getSessionProvider();
        this.gson = new Gson();
        this.provider = TourDataManager.getApiProvider(context);
    }

    private <T> void refreshIfStale(final ApiRequest request, final String file, final Class<T> type) {
        File cacheFile = new File(context.getFilesDir(), file);

        // 86400000 ms is 24 x 60 x 60 x 1000, one day, and 604800000 is seven times that. The week
        // test ignores wifi, so any file older than a week is refreshed on every connection
        // NetworkUtils does not call slow.
        long diff = System.currentTimeMillis() - cacheFile.lastModified();

        // one day on wifi, one week otherwise
        if ((NetworkUtils.isWifi() && diff > 86400000L) || (!NetworkUtils.isSlowConnection() && diff > 604800000L)) {
            DebugLog.info(getClass(), "updating  data asynchronously: " + file);
            AsyncRunner.runBackground(new AsyncCacheUpdate(this, request, type, file));
        }
    }

    /**
     * Called afresh for every web fetch, including background refreshes.
     */
    protected abstract ApiRequestBase buildRequest();

    protected <T> T fetchFromApi(final ApiRequest request, final Class<T> type) {
        // A null response, or one without valid JSON, yields null through parseResponse, which
        // loadWithFallback treats as a miss.
        ApiResponse response = buildRequest().execute(request);
        return parseResponse(response, type);
    }

    protected <T> T loadWithFallback(final ApiRequest request, final String file, final Class<T> type) {

        DebugLog.info(getClass(), "loading data from cache: " + file);
        T result = readCache(file, type);

        // isApiCacheEnabled returns false here, so this step runs only in subclasses that override
        // it. A hit is copied into the private file so that later loads skip the provider.
        if ((result == null) && isApiCacheEnabled()) {
            DebugLog.info(getClass(), "data not found, load from API cache");
            result = loadFromApiCache(file, type);
            if (result != null) {
                writeCache(file, result, type);
            }
        }

        if (result == null) {
            DebugLog.info(getClass(), "data not found, load from web");
            result = fetchFromApi(request, type);

            if (result != null) {
                // only write to file, if not null
                writeCache(file, result, type);
            }
        } else {
            // if there was a result, check if it is stale
            refreshIfStale(request, file, type);
        }

        return result;
    }

    protected <T> T parseResponse(final ApiResponse response, final Class<T> type) {
        T data = null;

        // Syntax errors are printed and produce null rather than an exception.
        if (response != null && response.hasValidJson()) {
            try {
                data = gson.fromJson(response.getJsonString(), type);
            } catch (final JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    protected <T> T loadFromApiCache(String cachedFileName, final Class<T> type) {
        T data = null;

        try {
            // property and difficulty lists are read as collections and wrapped in a Property
            if (!cachedFileName.startsWith("community-properties-") && !cachedFileName.startsWith("community-difficulties-")) {
                // Other names are read straight into the requested type.
                data = provider.read(cachedFileName, type);
            } else {
                // For these names the caller must ask for a type that accepts a Property, because
                // the cast to T is unchecked.
                final ArrayList<Property> properties = new ArrayList<Property>();
                provider.read(cachedFileName, Property.class, properties);
                data = (T) new Property(properties);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    protected void deleteCacheFile(final String file) {
        context.deleteFile(file);
    }

    /**
     * Failures to open or serialize are printed and swallowed, so the caller cannot tell whether
     * the file was written. MODE_PRIVATE replaces any earlier content.
     */
    protected <T> void writeCache(final String file, final T o, final Class<T> type) {
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(file, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (out != null) {
            JsonWriter writer = JsonSerializer.openWriter(out);

            try {
                gson.toJson(o, type, writer);
                writer.close();
                out.close();
            } catch (final JsonIOException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(out);
            }
        }
    }

    /**
     * With the API cache enabled, loadWithFallback may still answer from it before trying the web.
     */
    protected <T> T reloadFromWeb(final ApiRequest request, final String file, final Class<T> type) {
        deleteCacheFile(file);
        return loadWithFallback(request, file, type);
    }

    /**
     * Returns null on a missing file, an I/O error or malformed JSON; the missing case is logged
     * and the others are printed.
     */
    protected <T> T readCache(final String file, final Class<T> type) {
        T data = null;
        FileInputStream is = null;

        try {
            is = context.openFileInput(file);
        } catch (FileNotFoundException e) {
            DebugLog.info(getClass(), "file " + file + " not found");
        }

        if (is != null) {
            try {
                JsonReader reader = JsonSerializer.openReader(is);
                Gson gson = new Gson();

                data = gson.fromJson(reader, type);
                reader.close();
                is.close();
            } catch (final JsonIOException ex) {
                ex.printStackTrace();
            } catch (final JsonSyntaxException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(is);
            }
        }

        return data;
    }


    protected boolean isApiCacheEnabled() {
        return false;
    }

    protected String getLanguage() {
        return config.resolveLanguage();
    }

}
