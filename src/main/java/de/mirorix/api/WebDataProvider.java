/*
 * Read-only data provider that fetches JSON from the project API over HTTP. resolvePath turns an
 * identifier into a full URL, either a tree path or an object detail path, and appends the
 * session's key and language. readRaw and readCollectionRaw open a GET stream on such a URL and
 * hand it to the base class's response wrapper for parsing. Writing always fails with an
 * IOException, and isWritable reports false.
 */
package de.mirorix.api;

import android.content.Context;
import android.net.Uri;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.ServerUrls;
import de.mirorix.framework.HttpRequest;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;

public class WebDataProvider extends JsonApiBase {

    private Context ctx;

    public WebDataProvider(final Context ctx) {
        this.ctx = ctx;

    }

    private Uri.Builder buildUri(final String resource) {
        final Uri.Builder uri = new Uri.Builder();
        uri.scheme(ServerUrls.getScheme());
        uri.authority(ServerUrls.getHost());
        // Places the resource under the session's project: project "p" and resource "/oois/42"
        // give the path "/api/project/p/oois/42".
        uri.path("/api/project/".concat(AppConfig2.getSessionProvider().getProjectId()).concat(resource));
        return uri;
    }



    private InputStream openStream(String path) {
        try {
            DebugLog.error(getClass(), "REQUEST: " + path);
            InputStream stream = new HttpRequest(ctx).get(path).openStream();
            // A null stream becomes an IOException, so callers see a failure instead of parsing
            // nothing.
            if (stream == null) throw new IOException(path + " failed. See stacktrace for further information.");
            return stream;

        } catch (Throwable e) {
            // rethrow throws any caught exception, including that checked IOException, unwrapped.
            throw rethrow(e);
        }

    }

    @Override
    public <T> T readRaw(String path, Type mappingClass, SerializationOptions options) throws IOException {
        return this.wrapResponse(options).readObject(openStream(path), mappingClass, options.getConsumesWrapper());
    }

    @Override
    public String getProviderName() {
        return "WebProvider";
    }

    @Override
    public String resolvePath(String resource) {
        Uri.Builder url = null;

        // Tree identifiers take precedence; the details prefix is checked only when no tree type
        // matches, and anything else yields null.
        final TreeType treeType = TreeType.getByIdentifier(resource);

        if (treeType != null) {
            url = this.buildUri(treeType.getTreePath());

            if (treeType.equals(TreeType.TOPTIP)) {
                url.appendQueryParameter("display", "verbose");
            }

        }
        else if (resource.startsWith("details-")) {
            // For "details-42" the path ends in "/oois/42" and asks for the verbose display with
            // category fallback.
            url = this.buildUri("/oois/" + resource.replace("details-", ""));
            url.appendQueryParameter("display", "verbose");
            url.appendQueryParameter("categoryHandling", "fallback");
        }


        if (url != null) {
            RequestUtils.addAuthParams(url);
            return url.build().toString();
        }

        return null;
    }

    @Override
    public <T> void readCollectionRaw(String resource, Type mappingClass, Set<Integer> idMap, Collection<T> collection,
                                            SerializationOptions options) throws IOException {
        this.wrapResponse(options).readCollection(openStream(resource), mappingClass,
                idMap, options.getConsumesWrapper(), options.isLenient(), collection);

    }

    @Override
    public <T> void writeRaw(String resource, T object, SerializationOptions options) throws IOException {
        throw new IOException("Currently this WebDataProvider doesn't support storing (uploads). Check supportsWriting()");
    }

    @Override
    public <T> void writeCollectionRaw(String resource, Collection<T> collection, SerializationOptions options) throws IOException {
        throw new IOException("Currently this WebDataProvider doesn't support storing (uploads). Check supportsWriting()");
    }


    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    /**
     * Because generics are erased, the cast to T is not checked and the original throwable is
     * thrown unchanged. The RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
