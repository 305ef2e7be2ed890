/*
 * Converts TourOrPoi objects to and from JSON by hand with Gson's streaming reader and writer,
 * while nested skiresort, mountain hut, elevation and rating objects go through a plain Gson
 * instance. readPoi walks the keys of one object in any order, maps known keys to setters and
 * skips the rest; writePoi emits a flat object whose keys readPoi understands. The untyped read
 * and write overrides only delegate to these two, so registering this adapter with Gson routes
 * TourOrPoi values through them.
 */
package de.mirorix.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.mirorix.objects.Elevation;
import de.mirorix.objects.MountainHut;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Rating;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.TourOrPoi;

import java.io.IOException;
import java.util.ArrayList;

/**
 * JSon converter of a POI.
 * The POI has a lot of fields that are not converted by Gson automatically and must be
 * set separately. Fields of supporting classes like for example mountain hut are converted automatically.
 *
 */
public class TourOrPoiTypeAdapter extends TypeAdapter {

    /**
     * Default Gson instance, used only for the nested objects, whose fields it maps by reflection.
     */
    private Gson gson = new Gson();

    public TourOrPoiTypeAdapter() { }

    /**
     * Reads a json string and returns a set up {@link TourOrPoi} from regard fields.
     *
     * @param reader Reader to json string.
     * @return The read {@link TourOrPoi} object.
     */
    public TourOrPoi readPoi(JsonReader reader) throws IOException {
        TourOrPoi poi = new TourOrPoi();

        // The reader must be positioned at the start of an object; the loop then consumes
        // name/value pairs up to the matching end, which endObject closes afterwards.
        reader.beginObject();

        while (reader.peek() != JsonToken.END_OBJECT) {
            // Every branch consumes exactly one value after the name, including the skipValue
            // fallback, which keeps the reader aligned for the next name.
            String name = reader.nextName();

            if (name.equals("id")) {
                poi.setId(reader.nextString());
            } else if (name.equals("title")) {
                poi.setTitle(reader.nextString());
            } else if (name.equals("type")) {
                // The stored type name is mapped back through OoiType.getByName, the counterpart
                // of the getName call in writePoi.
                poi.setType(OoiType.getByName(reader.nextString()));
            } else if (name.equals("subtype")) {
                poi.setSubtype(reader.nextString());
            } else if (name.equals("categoryid")) {
                poi.setCategoryid(reader.nextString());
            } else if (name.equals("imageid")) {
                poi.setImageid(reader.nextString());
            } else if (name.equals("iconName")) {
                poi.setIconName(reader.nextString());
            } else if (name.equals("favicon")) {
                poi.setFavicon(reader.nextString());
            } else if (name.equals("sourceId")) {
                poi.setSourceId(reader.nextString());
            } else if (name.equals("dayOfInspection")) {
                poi.setDayOfInspection(reader.nextString());
            } else if (name.equals("riskDescription")) {
                poi.setRiskDescription(reader.nextString());
            } else if (name.equals("weatherDescription")) {
                poi.setWeatherDescription(reader.nextString());
            } else if (name.equals("longText")) {
                poi.setLongText(reader.nextString());
            } else if (name.equals("priceText")) {
                poi.setPriceText(reader.nextString());
            } else if (name.equals("price")) {
                poi.setPrice(reader.nextDouble());
            } else if (name.equals("latitude")) {
                poi.setLatitude(reader.nextDouble());
            } else if (name.equals("longitude")) {
                poi.setLongitude(reader.nextDouble());
            } else if (name.equals("length")) {
                poi.setLength(reader.nextDouble());
            } else if (name.equals("ranking")) {
                poi.setRanking(reader.nextDouble());
            } else if (name.equals("communityRating")) {
                poi.setCommunityRating(reader.nextDouble());
            } else if (name.equals("communityRatingCount")) {
                poi.setCommunityRatingCount(reader.nextInt());
            } else if (name.equals("time")) {
                poi.setTime(reader.nextInt());
            } else if (name.equals("difficulty")) {
                poi.setDifficulty(reader.nextInt());
            } else if (name.equals("ascent")) {
                poi.setAscent(reader.nextInt());
            } else if (name.equals("descent")) {
                poi.setDescent(reader.nextInt());
            } else if (name.equals("maxAltitude")) {
                poi.setMaxAltitude(reader.nextDouble());
            } else if (name.equals("minAltitude")) {
                poi.setMinAltitude(reader.nextDouble());
            } else if (name.equals("top")) {
                poi.setTop(reader.nextBoolean());
            } else if (name.equals("workflowState")) {
                poi.setWorkflowState(reader.nextString());
            } else if (name.equals("regions")) {
                // Region ids come as a JSON array of strings read element by element to the end of
                // the array, so an empty array gives an empty list rather than none.
                ArrayList<String> regionIds = new ArrayList<>();

                reader.beginArray();

                while (reader.peek() != JsonToken.END_ARRAY) {
                    regionIds.add(reader.nextString());
                }

                reader.endArray();
                poi.setRegionIds(regionIds);
            } else if (name.equals("skiresort")) {
                // Gson reads the whole nested value straight from the shared reader, leaving it
                // positioned after that value.
                poi.setSkiresort((Skiresort) gson.fromJson(reader, Skiresort.class));
            } else if (name.equals("mountainHut")) {
                poi.setMountainHut((MountainHut) gson.fromJson(reader, MountainHut.class));
            } else if (name.equals("elevation")) {
                // The nested elevation object is flattened into the same fields as the flat
                // ascent, descent and altitude keys, so whichever of them appears later in the
                // object wins.
                Elevation elevation = (Elevation) gson.fromJson(reader, Elevation.class);

                // A JSON null for elevation makes Gson return null, and all four values are reset
                // to zero.
                if (elevation == null) {
                    poi.setAscent(0);
                    poi.setDescent(0);
                    poi.setMinAltitude(0.0);
                    poi.setMaxAltitude(0.0);
                } else {
                    poi.setAscent(elevation.getAscent());
                    poi.setDescent(elevation.getDescent());
                    poi.setMinAltitude(elevation.getMinAltitude());
                    poi.setMaxAltitude(elevation.getMaxAltitude());
                }
            } else if (name.equals("rating")) {
                Rating rating = (Rating) gson.fromJson(reader, Rating.class);
                // Only difficulty is taken from the rating; a null rating stores -1.
                poi.setDifficulty((rating != null) ? rating.getDifficulty() : -1);
            } else {
                // Keys without a branch are skipped along with their whole value, nested objects
                // and arrays included.
                reader.skipValue();
            }
        }

        reader.endObject();
        return poi;
    }

    /**
     * Writes a Poi object to json format.
     *
     * @param writer Writer to write.
     * @param poi Poi to write.
     * @throws IOException
     */
    public void writePoi(JsonWriter writer, TourOrPoi poi) throws IOException {
        // Writes the flat key set that readPoi accepts; elevation and rating objects are never
        // written, their values appear as the flat ascent, descent, altitude and difficulty keys
        // instead, so a written object reads back through the flat branches.
        writer.beginObject();

        // Common info
        writer.name("id");
        // Id, title, category, image and icon are written even when null; JsonWriter emits a JSON
        // null for a null string.
        writer.value(poi.getId());
        writer.name("title");
        writer.value(poi.getTitle());
        writer.name("categoryid");
        writer.value(poi.getCategoryid());
        writer.name("type");
        // getType must not return null here, since its name is written unconditionally.
        writer.value(poi.getType().getName());
        // Optional strings such as subtype, favicon, source and the descriptions are written only
        // when set, so absent keys leave those fields of a read object at their defaults.
        if (poi.getSubtype() != null) {
            writer.name("subtype");
            writer.value(poi.getSubtype());
        }
        writer.name("imageid");
        writer.value(poi.getImageId());
        writer.name("iconName");
        writer.value(poi.getIconName());

        // Position, length and ranking
        writer.name("latitude");
        writer.value(poi.getLatitude());
        writer.name("longitude");
        writer.value(poi.getLongitude());
        writer.name("length");
        writer.value(poi.getLength());
        writer.name("ranking");
        writer.value(poi.getRanking());

        // Additional tour info
        writer.name("time");
        writer.value(poi.getTime());
        writer.name("difficulty");
        writer.value(poi.getDifficulty());
        writer.name("ascent");
        writer.value(poi.getAscent());
        writer.name("descent");
        writer.value(poi.getDescent());
        writer.name("maxAltitude");
        writer.value(poi.getMaxAltitude());
        writer.name("minAltitude");
        writer.value(poi.getMinAltitude());

        // Community rating;
        writer.name("communityRating");
        writer.value(poi.getCommunityRating());
        writer.name("communityRatingCount");
        writer.value(poi.getCommunityRatingCount());

        // Logo and source info
        if (poi.getFavicon() != null) {
            writer.name("favicon");
            writer.value(poi.getFavicon());
        }
        if (poi.getSourceId() != null) {
            writer.name("sourceId");
            writer.value(poi.getSourceId());
        }

        // Top information
        writer.name("top");
        writer.value(poi.isTop());

        // Additional info
        if (poi.getWorkflowState() != null) {
            writer.name("workflowState");
            writer.value(poi.getWorkflowState());
        }
        if (poi.getDayOfInspection() != null) {
            writer.name("dayOfInspection");
            writer.value(poi.getDayOfInspection());
        }
        if (poi.getRiskDescription() != null) {
            writer.name("riskDescription");
            writer.value(poi.getRiskDescription());
        }
        if (poi.getWeatherDescription() != null) {
            writer.name("weatherDescription");
            writer.value(poi.getWeatherDescription());
        }

        // Long description info
        if (poi.getLongText() != null) {
            writer.name("longText");
            writer.value(poi.getLongText());
        }
        if (poi.getPriceText() != null) {
            writer.name("priceText");
            writer.value(poi.getPriceText());
        }
        // Prices of -1.0 and below are left out, so -1.0 serves as the no-price value; a price of
        // 0.0 is still written.
        if (poi.getPrice() > -1.0) {
            writer.name("price");
            writer.value(poi.getPrice());
        }

        // Region info
        if (poi.hasRegionIds()) {
            writer.name("regions");
            writer.beginArray();
            for (String regionId : poi.getRegionIds()) {
                writer.value(regionId);
            }
            writer.endArray();
        }

        // Additional objects
        if (poi.getSkiresort() != null) {
            writer.name("skiresort");
            // Nested objects are serialized by the plain Gson instance straight into the same
            // writer, after their name has been written.
            gson.toJson(poi.getSkiresort(), Skiresort.class, writer);
        }
        if (poi.getMountainHut() != null) {
            writer.name("mountainHut");
            gson.toJson(poi.getMountainHut(), MountainHut.class, writer);
        }

        writer.endObject();
    }

    // *********************************************************************************************
    // ************************************ Gson Stuff *********************************************
    // *********************************************************************************************

    @Override
    public void write(JsonWriter writer, Object item) throws IOException {
        // The raw TypeAdapter passes Object, so anything other than a TourOrPoi fails here with a
        // ClassCastException.
        writePoi(writer, (TourOrPoi) item);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        // Returns the parsed TourOrPoi typed as Object, as the raw TypeAdapter signature requires.
        return readPoi(reader);
    }
}
