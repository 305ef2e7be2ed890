/*
 * Reads a JSON stream of named tile lists into TileIndex objects, keeping only the names
 * registered beforehand; call register for each wanted name, then parse, then getTileList. Each
 * list maps zoom-level keys either to a single number, recorded with putRelation, or to an object
 * of numbered parts whose values are arrays of two-number pairs, recorded with putZoomIndices.
 * Unknown names and non-numeric keys are passed over with skipValue so the reader stays aligned.
 */
package de.mirorix.tiles;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import de.mirorix.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TileListParser {

    /**
     * Registered names map to null until parse fills them, and names absent from the stream keep
     * null.
     */
    private Map<String, TileIndex> tileLists;


    TileListParser() {
        tileLists = new HashMap<>();
    }

    private TileIndex parseTileList(JsonReader reader) throws IOException {
        TileIndex tileList = new TileIndex();
        reader.beginObject();
        while(reader.hasNext()) {
            // attempt to read the zoom level, which should be a number
            int zl = parseInt(reader.nextName());
            // Non-numeric keys and the literal key "-1" both come back as -1 and are skipped.
            if(zl != -1) {
                Map<Integer, int[]> map = parseTileMap(reader);
                // Only a scalar value produces the sole key -1; an object, even an empty one, goes
                // to putZoomIndices. Example: {"12": 11} gives putRelation(12, 11).
                if(map.size() == 1 && map.containsKey(-1)) {
                    // no zoom calculus necessary, can copy tile
                    tileList.putRelation(zl, map.get(-1)[0]);
                } else {
                    // normal parsing
                    tileList.putZoomIndices(zl, map);
                }
            } else {
                // skip this
                reader.skipValue();
            }
        }
        reader.endObject();

        return tileList;
    }

    private Map<Integer, int[]> parseTileMap(JsonReader reader) throws IOException {
        Map<Integer, int[]> map = new HashMap<>();
        JsonToken next = reader.peek();
        // nextInt also accepts a string token holding an integer, so "11" and 11 are treated
        // alike.
        if(next != JsonToken.NUMBER && next != JsonToken.STRING) {
            // we have real mappings to read
            reader.beginObject();
            while(reader.hasNext()) {
                int part = parseInt(reader.nextName());
                if(part != -1) {
                    int[] indices = parseIntArray(reader);
                    map.put(part, indices);
                } else {
                    // skip this
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            // just copy the tile to something similar
            map.put(-1, new int[] { reader.nextInt() });
        }

        return map;
    }

    /**
     * Returns -1 as the failure sentinel after printing the exception's stack trace.
     */
    private int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Flattens the pairs in order, reading each inner array as exactly two numbers: [[1,2],[3,4]]
     * becomes {1,2,3,4}.
     */
    private int[] parseIntArray(JsonReader reader) throws IOException {
        List<Integer> list = new ArrayList<>();
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginArray();
            list.add(reader.nextInt());
            list.add(reader.nextInt());
            reader.endArray();
        }
        reader.endArray();

        int[] array = new int[list.size()];
        for(int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }

        return array;
    }

    TileListParser parse(InputStream is) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        reader.setLenient(true);
        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            // A name that appears twice is parsed twice, and the later value wins.
            if(tileLists.keySet().contains(name)) {
                TileIndex tileList = parseTileList(reader);
                DebugLog.debug(this.getClass(), "Parsed tileList " + name + ": " + tileList.describe());
                tileLists.put(name, tileList);
            } else {
                // skip this tileList, it wasn't registered
                reader.skipValue();
            }
        }
        reader.endObject();
        // Closing the reader also closes the given stream.
        reader.close();

        return this;
    }

    /**
     * Returns this so registrations and parse can be chained; registering a name again resets it
     * to null.
     */
    TileListParser register(String name) {
        tileLists.put(name, null);
        return this;
    }

    /**
     * Null for unregistered names and for registered names not yet found in a parsed stream.
     */
    TileIndex getTileList(String name) {
        return tileLists.get(name);
    }
}
