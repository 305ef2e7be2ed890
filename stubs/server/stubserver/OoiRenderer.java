/*
 * Replacement server (test stand-in; see ReplacementServer): turns a seed object into the JSON the app parses
 * (objects.DetailedWebTourOrPoi, WebTourOrPoi, TourOrPoi) at a display level (list, verbose, full, geometry), and
 * categories into objects.Category. Ids in the seed (category, regions, images, conditions, pois) are expanded
 * into the nested shapes; texts are given in the requested language.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class OoiRenderer {

    /** Properties a list entry carries (the rest come with verbose and full). */
    private static final Set<String> LIST_KEYS = new HashSet<>(Arrays.asList("id", "frontendtype", "type", "title",
            "category", "subCategories", "labels", "startingPoint", "geometry", "time", "length", "elevation", "rating",
            "ranking", "altitude", "price", "priceText", "dayOfInspection", "riskDescription", "weatherDescription",
            "primaryImage", "regions", "meta", "skiresort", "mountainHut", "isStageTour", "isStagesTour", "shortText"));

    private final Seed seed;
    private final String lang;
    private final boolean fallback;

    public OoiRenderer(Seed seed, String lang, boolean fallback) {
        this.seed = seed;
        this.lang = lang;
        this.fallback = fallback;
    }

    /** The object at a display level: "list", "verbose", "full" or "geometry". */
    public JsonObject render(JsonObject src, String display) {
        String id = src.get("id").getAsString();
        boolean tour = "tour".equals(src.get("frontendtype").getAsString());
        JsonObject o = src.deepCopy();

        if ("geometry".equals(display)) {
            JsonObject g = new JsonObject();
            g.add("id", o.get("id"));
            g.add("frontendtype", o.get("frontendtype"));
            copy(o, g, "geometry");
            copy(o, g, "geoJson");
            return g;
        }

        if (o.has("category")) {
            o.add("category", category(o.get("category").getAsString(), false));
        }
        if (o.has("regions")) {
            JsonArray regions = new JsonArray();
            for (JsonElement r : withAncestors(seed, o.getAsJsonArray("regions"))) {
                JsonObject ro = new JsonObject();
                ro.add("id", r);
                regions.add(ro);
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("region", regions);
            o.add("regions", wrapper);
        }
        if (o.has("images")) {
            JsonArray images = o.getAsJsonArray("images");
            if (images.size() > 0) {
                JsonObject primary = new JsonObject();
                primary.add("id", images.get(0).getAsJsonObject().get("id"));
                o.add("primaryImage", primary);
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("image", images);
            o.add("images", wrapper);
        }
        if (o.has("dayOfInspectionDaysAgo")) {
            int daysAgo = o.remove("dayOfInspectionDaysAgo").getAsInt();
            o.addProperty("dayOfInspection", Seed.iso(LocalDate.now().minusDays(daysAgo).atTime(8, 0)));
        }
        if (o.has("currentConditions")) {
            JsonArray conditions = new JsonArray();
            for (JsonElement c : o.getAsJsonArray("currentConditions")) {
                JsonObject co = seed.object(c.getAsString());
                if (co != null) {
                    conditions.add(summary(co));
                }
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("conditions", conditions);
            o.add("currentConditions", wrapper);
        }
        if (o.has("pois")) {
            JsonArray pois = new JsonArray();
            for (JsonElement p : o.getAsJsonArray("pois")) {
                JsonObject po = new JsonObject();
                po.add("id", p);
                pois.add(po);
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("poi", pois);
            o.add("pois", wrapper);
        }
        if (o.has("comments")) {
            JsonArray comments = new JsonArray();
            for (JsonElement c : o.getAsJsonArray("comments")) {
                JsonObject co = c.getAsJsonObject().deepCopy();
                co.addProperty("type", "comment");
                co.addProperty("relatedData", id);
                comments.add(co);
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("comments", comments);
            o.add("comments", wrapper);
        }
        o.remove("tourRecommendations");
        if (!tour) {
            // Tours that pass the point (their "pois" name it) are recommended with it.
            JsonArray recommended = new JsonArray();
            for (JsonObject t : seed.objects()) {
                if (t.has("pois") && contains(t.getAsJsonArray("pois"), id)) {
                    recommended.add(summary(t));
                }
            }
            if (recommended.size() > 0) {
                o.add("tourRecommendations", recommended);
            }
        }
        if (o.has("media")) {
            // The app reads the first element of each list, so an empty list is left out.
            JsonObject media = o.getAsJsonObject("media");
            for (String kind : new String[] {"audio", "video"}) {
                if (media.has(kind) && media.getAsJsonArray(kind).size() == 0) {
                    media.remove(kind);
                }
            }
        }

        if ("list".equals(display)) {
            JsonObject l = new JsonObject();
            for (String key : o.keySet()) {
                if (LIST_KEYS.contains(key) && !(tour && key.equals("geometry"))) {
                    l.add(key, o.get(key));
                }
            }
            o = l;
        } else if (!"full".equals(display)) {
            o.remove("comments");
        }
        o.remove("geoJson");
        return (JsonObject) seed.localize(o, lang, fallback);
    }

    /** The object as a plain TourOrPoi (the shape of related objects inside another object, and of geo-games). */
    public JsonObject summary(JsonObject src) {
        JsonObject s = new JsonObject();
        s.add("id", src.get("id"));
        copy(src, s, "title");
        s.add("type", src.get("frontendtype"));
        double[] pos = Seed.position(src);
        if (pos != null) {
            s.addProperty("latitude", pos[0]);
            s.addProperty("longitude", pos[1]);
        }
        if (src.has("category")) {
            JsonObject c = seed.category(src.get("category").getAsString());
            s.add("categoryid", src.get("category"));
            if (c != null) {
                s.add("categoryName", c.get("name"));
                s.add("iconName", c.get("icon"));
            }
        }
        if (src.has("dayOfInspectionDaysAgo")) {
            s.addProperty("dayOfInspection",
                    Seed.iso(LocalDate.now().minusDays(src.get("dayOfInspectionDaysAgo").getAsInt()).atTime(8, 0)));
        }
        for (String key : new String[] {"riskDescription", "weatherDescription", "length", "altitude", "priceText"}) {
            copy(src, s, key);
        }
        if (src.has("time")) {
            s.add("time", src.getAsJsonObject("time").get("min"));
        }
        if (src.has("elevation")) {
            JsonObject e = src.getAsJsonObject("elevation");
            s.add("ascent", e.get("ascent"));
            s.add("descent", e.get("descent"));
        }
        if (src.has("images") && src.getAsJsonArray("images").size() > 0) {
            s.add("imageid", src.getAsJsonArray("images").get(0).getAsJsonObject().get("id"));
        }
        if (src.has("regions")) {
            s.add("regions", withAncestors(seed, src.getAsJsonArray("regions")));
        }
        return (JsonObject) seed.localize(s, lang, fallback);
    }

    /** A category as objects.Category, with its children when withChildren is set. */
    public JsonObject category(String id, boolean withChildren) {
        JsonObject c = seed.category(id);
        if (c == null) {
            JsonObject unknown = new JsonObject();
            unknown.addProperty("id", id);
            return unknown;
        }
        return category(c, withChildren, null);
    }

    /** keep decides which children stay (null keeps all). */
    public JsonObject category(JsonObject c, boolean withChildren, java.util.function.Predicate<JsonObject> keep) {
        JsonObject out = new JsonObject();
        out.add("id", c.get("id"));
        out.add("name", seed.localize(c.get("name"), lang, fallback));
        String icon = c.get("icon").getAsString();
        out.addProperty("iconMapUrl", "https://res.trailstatic.example/icons/acmetours/" + icon + "/" + icon + ".geocontent.png");
        out.add("isWinter", c.get("isWinter"));
        copy(c, out, "routing");
        copy(c, out, "mapOverlays");
        copy(c, out, "tag");
        if (withChildren && c.has("category")) {
            JsonArray children = new JsonArray();
            for (JsonElement child : c.getAsJsonArray("category")) {
                if (keep == null || keep.test(child.getAsJsonObject())) {
                    children.add(category(child.getAsJsonObject(), true, keep));
                }
            }
            out.add("category", children);
        }
        return out;
    }

    private static void copy(JsonObject from, JsonObject to, String key) {
        if (from.has(key)) {
            to.add(key, from.get(key));
        }
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** frontendtypes that a path word ("tours", "pois", "huts", "skiresorts", "conditions", "offers", "tour", ...) names. */
    public static List<String> typesFor(String word) {
        switch (word) {
            case "tour":
            case "tours":
                return Arrays.asList("tour");
            case "poi":
                return Arrays.asList("poi");
            case "pois":
                return Arrays.asList("poi", "hut", "lodging");
            case "hut":
            case "huts":
                return Arrays.asList("hut", "lodging");
            case "skiresort":
            case "skiresorts":
                return Arrays.asList("skiresort");
            case "condition":
            case "conditions":
                return Arrays.asList("condition");
            case "offer":
            case "offers":
                return Arrays.asList("offer");
            default:
                return null;
        }
    }

    /** An object's regions with the regions they lie in (state, country), as the platform lists them. */
    static JsonArray withAncestors(Seed seed, JsonArray regions) {
        java.util.Map<String, String> parents = new java.util.HashMap<>();
        for (JsonElement t : seed.file("regions").getAsJsonArray("territories")) {
            collectParents(t.getAsJsonObject(), null, parents);
        }
        java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>();
        for (JsonElement r : regions) {
            for (String id = r.getAsString(); id != null && ids.add(id); id = parents.get(id)) {
                // up to the country
            }
        }
        JsonArray out = new JsonArray();
        ids.forEach(out::add);
        return out;
    }

    private static void collectParents(JsonObject region, String parent, java.util.Map<String, String> parents) {
        String id = region.get("id").getAsString();
        if (parent != null) {
            parents.putIfAbsent(id, parent);
        }
        if (region.has("region")) {
            for (JsonElement child : region.getAsJsonArray("region")) {
                collectParents(child.getAsJsonObject(), id, parents);
            }
        }
    }
}
