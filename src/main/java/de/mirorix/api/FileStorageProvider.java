/*
 * Stores JSON in app-private files. Reads check that the named file exists, open it through
 * Context, and parse it with the serializer that wrapResponse(options) returns. Writes replace the
 * file's contents. A missing file makes readRaw return null and leaves the collection untouched in
 * readCollectionRaw. Read and write methods are synchronized on the instance, so one instance
 * performs one file operation at a time.
 */
package de.mirorix.api;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;

/**
 * Internal file storage provider.
 */
public class FileStorageProvider extends JsonApiBase
{

    private Context context;

    public FileStorageProvider(Context context)
    {
        this.context = context;
    }

    @Override
    public synchronized <T> T readRaw(String name, Type collectionType, SerializationOptions options)
    {
        try
        {
            // getConsumesWrapper() decides whether the serializer steps over a single wrapper
            // member before it parses the value.
            return fileExists(name) ? wrapResponse(options).readObject(context.openFileInput(name), collectionType,
                    options.getConsumesWrapper()) : null;
        }
        catch (IOException e)
        {
            // The IOException is thrown unchanged even though this method does not declare it.
            throw rethrow(e);
        }
    }

    @Override
    public String getProviderName()
    {
        return "IFSProvider";
    }

    @Override
    public synchronized <T> void readCollectionRaw(String name, Type objectType, Set<Integer> range, Collection<T> collection,
            SerializationOptions options) throws FileNotFoundException
    {
        if (fileExists(name))
        {
            try
            {
                wrapResponse(options).readCollection(context.openFileInput(name), objectType, range,
                        options.getConsumesWrapper(), options.isLenient(), collection);
            }
            catch (IOException e)
            {
                throw rethrow(e);
            }
        }
    }

    @Override
    public synchronized <T> void writeRaw(String name, T object, SerializationOptions options) throws IOException
    {
        // MODE_PRIVATE writes the file for this app only and overwrites any existing content.
        wrapResponse(options).writeObject(context.openFileOutput(name, Context.MODE_PRIVATE), object);
    }

    @Override
    public synchronized <T> void writeCollectionRaw(String name, Collection<T> collection, SerializationOptions options)
            throws IOException
    {
        wrapResponse(options).writeCollection(context.openFileOutput(name, Context.MODE_PRIVATE), collection);
    }

    @Override
    public boolean isReadable()
    {
        return true;
    }

    @Override
    public boolean isWritable()
    {
        return true;
    }

    public boolean fileExists(final String name)
    {
        // Checks getFilesDir(), the same directory that openFileInput and openFileOutput use.
        return new File(context.getFilesDir(), name).exists();
    }

    /**
     * Rethrows the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // At the call site, T is inferred as an unchecked type, so a checked exception passes
        // through without a throws clause. The RuntimeException return type lets callers write
        // "throw rethrow(e)" so the compiler sees that the branch ends there.
        throw (T) thrown;
    }

}
