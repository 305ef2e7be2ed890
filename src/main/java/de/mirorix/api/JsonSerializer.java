package de.mirorix.api;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.mirorix.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Set;

/**
 * 
 * Performs JSON IO for streams as well as in/out conversion. This provider only deals with conversion as supposed to a
 * full Api that in addition provides abstractions for persistence.
 * 
 */
public class JsonSerializer
{

    /**
     * Gson serializer instance.
     */
    private Gson gson;

    /**
     * Create a new instance with the default Gson implementation.
     */
    public JsonSerializer()
    {
        gson = new Gson();
    }

    /**
     * Use the provided Gson serializer instance, or a default one if it is null.
     * 
     * @param serializer
     */
    public JsonSerializer(Gson serializer)
    {
        gson = (serializer == null) ? new Gson() : serializer;
    }

    /**
     * Open a JSON reader for InputStream.
     */
    public static JsonReader openReader(InputStream in)
    {
        final JsonReader jin = new JsonReader(StreamUtils.utf8Reader(in));
        return jin;
    }

    /**
     * Open a JSON writer for OutputStream.
     */
    public static JsonWriter openWriter(OutputStream out)
    {
        final JsonWriter jout = new JsonWriter(StreamUtils.utf8Writer(out));
        return jout;
    }

    /**
     * Parse JSON from stream into an object.
     * 
     * @return the parsed object or null if it can not be parsed
     */
    private <T> T readValue(JsonReader jin, Type returnType)
    {
        T val = null;
        try
        {
            val = gson.fromJson(jin, returnType);
        }
        catch (JsonSyntaxException | JsonIOException e)
        {
            // unparseable values are returned as null
        }
        return val;

    }

    /**
     * Parse object from JSON path in stream.
     * 
     * @param jin the JsonReader of the input stream.
     * @param objectType the type of the object
     * @param wrapperNode wrapper node available yes/no
     * @return a parsed instance of the object or null
     */
    public <T> T readObject(JsonReader jin, Type objectType, boolean wrapperNode) throws IOException
    {
        // With a wrapper, the opening brace and the first member name are consumed, so the first
        // member's value is read. For {"data":[x,y]} the array is then entered, and only x is
        // returned.
        if (wrapperNode && JsonToken.BEGIN_OBJECT == jin.peek())
        {
            jin.beginObject();
            jin.nextName();
        }
        if (wrapperNode && JsonToken.BEGIN_ARRAY == jin.peek())
        {
            jin.beginArray();
        }
        T val = readValue(jin, objectType);
        // Closing the reader also closes the underlying stream.
        jin.close();
        return val;
    }

    /**
     * Parse object from JSON path in stream.
     * 
     * @param in the input stream.
     * @param objectType the type of the object
     * @param wrapperNode wrapper node available yes/no
     * @return a parsed instance of the object or null
     */
    public <T> T readObject(InputStream in, Type objectType, boolean wrapperNode) throws IOException
    {
        JsonReader jin = openReader(in);
        return readObject(jin, objectType, wrapperNode);
    }

    /**
     * Read objects from the given JsonReader. The collection is cleared before reading begins.
     * 
     * @param jin The JsonInputStream
     * @param objectType the expected type
     * @param dataRanges range of items expected in the collection, null for all items
     * @param wrapperNode true for enclosing single data member node outside the array, false otherwise
     * @param hasNested true if the option for nested objects is used and a sub array is expected
     * @param resultCollection the destination collection, can not be null
     */
    public <T> void readCollection(JsonReader jin, Type objectType, Set<Integer> dataRanges, boolean wrapperNode,
            boolean hasNested, Collection<T> resultCollection) throws IOException
    {

        if (resultCollection == null)
        {
            throw new IllegalArgumentException("resulting collection can't be null");
        }
        // Cleared even when nothing can be read, so a failed read leaves an empty collection.
        resultCollection.clear();

        int idx = 0;
        // (try to) read the wrapper if expected
        if (wrapperNode && JsonToken.BEGIN_OBJECT == jin.peek())
        {
            jin.beginObject();
            jin.nextName();
        }

        // Reading stops at the first token that is not an array.
        while (JsonToken.BEGIN_ARRAY == jin.peek())
        {
            jin.beginArray();

            while (jin.hasNext())
            {
                // idx runs across all arrays read and is not reset per array. For [a,b][c] with
                // ranges {0,2}, the result is a and c.
                if (dataRanges == null || dataRanges.contains(idx))
                {
                    T object = readValue(jin, objectType);
                    // Unparseable elements are dropped, but they still use up an index.
                    if (object != null)
                    {
                        resultCollection.add(object);
                    }
                }
                else
                {
                    jin.skipValue();
                }
                idx++;
            }
            jin.endArray();
            // With nested data, the name before the next array is skipped so that the loop can
            // continue into it.
            if (hasNested && JsonToken.NAME == jin.peek())
            {
                jin.nextName();
            }
        }
        jin.close();

    }

    /**
     * Open JsonReader and read objects from the given stream. The collection is cleared before reading begins.
     * 
     * @param in the InputStream
     * @param returnType the expected type
     * @param dataRanges range of items expected in the collection, null for all items
     * @param wrapperNode true for enclosing single data member node outside the array, false otherwise
     * @param hasNested true if the option for nested objects is used and a sub array is expected
     * @param resultCollection the destination collection, can not be null
     */
    public <T> void readCollection(InputStream in, Type returnType, Set<Integer> dataRanges, boolean wrapperNode,
            boolean hasNested, Collection<T> resultCollection) throws IOException
    {
        // Checked before the stream is wrapped, so a null collection fails without opening a
        // reader.
        if (resultCollection == null)
        {
            throw new IllegalArgumentException("resulting collection can't be null");
        }
        final JsonReader jin = openReader(in);
        readCollection(jin, returnType, dataRanges, wrapperNode, hasNested, resultCollection);
    }

    /**
     * Write object to JSON stream.
     * 
     * @param out - the output stream
     * @param object
     * @throws IOException
     */
    public <T> void writeObject(OutputStream out, T object) throws IOException
    {
        final JsonWriter jout = openWriter(out);
        // The runtime class is used so that subclass fields are written, so the object must not be
        // null. Closing the writer also closes the stream.
        gson.toJson(object, object.getClass(), jout);
        jout.flush();
        jout.close();
    }

    /**
     * Write collection to JSON stream.
     * 
     * @param out
     * @param collection
     * @throws IOException
     */
    public <T> void writeCollection(OutputStream out, Collection<T> collection) throws IOException
    {
        final JsonWriter jout = openWriter(out);
        jout.beginArray();
        for (T bean : collection)
        {
            // Each element must be non-null for getClass.
            gson.toJson(bean, bean.getClass(), jout);
        }
        jout.endArray();
        jout.flush();
        jout.close();
    }

}
