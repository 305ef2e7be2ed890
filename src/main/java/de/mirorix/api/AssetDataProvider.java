/*
 * Read-only provider that maps a key to a gzip-compressed asset file under a normalized base path
 * and deserializes it through wrapResponse(options). Reads decompress with GZIPInputStream; both
 * write methods throw IOException and isWritable reports false.
 */
package de.mirorix.api;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Data provider that reads gzipped data from the app's assets. Writing is not supported.
 * 
 */
public class AssetDataProvider extends JsonApiBase {


    private Context context;
    private String basePath;

    public AssetDataProvider(Context context, String assetBasePath) {
        this.context = context;
        // Normalizes the path relative to the assets root: a trailing slash is added first, then
        // one leading slash is removed. Example: "/data" becomes "/data/" then "data/"; "/" alone
        // becomes "".
        if(assetBasePath != null && assetBasePath.length() > 0){
            this.basePath = assetBasePath;
            
            if(!this.basePath.endsWith("/")) {
                this.basePath += "/";   
            }
            if(this.basePath.startsWith("/")) {
                this.basePath = this.basePath.substring(1);
            }
                
        } else {
            // Null or empty input yields "", so keys are read from the assets root.
            this.basePath = "";
        }
    }

    @Override
    public <T> T readRaw(String key, Type t, SerializationOptions options) throws IOException {
        // The asset name is basePath + key + ".gz.ogg", so key "pois" under base "data/" opens
        // "data/pois.gz.ogg". options must be non-null, since getConsumesWrapper is called on it.
        return (T) wrapResponse(options).readObject(
                new GZIPInputStream(context.getAssets().open((basePath + key + ".gz.ogg"))), t,
                options.getConsumesWrapper());
    }
    
    @Override
    public String getProviderName() {
        return "assetsprovider";
    }

    @Override
    public <T> void readCollectionRaw(String key, Type t, Set<Integer> ids,
            Collection<T> out, SerializationOptions options) throws IOException {
        // Uses the same asset name as readRaw; readCollection receives the ids set and the lenient
        // flag and fills out.
        wrapResponse(options).readCollection(
                new GZIPInputStream(context.getAssets().open((basePath + key + ".gz.ogg"))), t, ids,
                options.getConsumesWrapper(), options.isLenient(), out);
    }

    @Override
    public <T> void writeRaw(String key, T obj, SerializationOptions options) throws IOException {
        throw new IOException("An asset based data provider doesn't support writing. Check supportsWriting()");
    }

    @Override
    public <T> void writeCollectionRaw(String key, Collection<T> objects,
            SerializationOptions options) throws IOException {
        throw new IOException("An asset based data provider doesn't support writing. Check supportsWriting()");
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return false;
    }
}
