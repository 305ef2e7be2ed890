/*
 * Replacement server (test stand-in; see ReplacementServer): the seed data from stubs/server/seed, read once,
 * with indexes (objects by id, categories by id with their tree and parent) and the helpers every handler uses:
 * language selection of {"de":..,"en":..} values, distances, and local ISO times.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Seed {

    public static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final File dir;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, JsonObject> objects = new LinkedHashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, String> categoryTree = new LinkedHashMap<>();
    private final Map<String, String> categoryParent = new LinkedHashMap<>();
    private final Set<String> languages = new HashSet<>();
    private String defaultLanguage = "de";

    private Seed(File dir) {
        this.dir = dir;
    }

    static Seed load(File dir) {
        Seed s = new Seed(dir);
        for (String name : new String[] {"project", "objects", "categories", "regions", "places", "toptips", "weather",
                "avalanche", "geogames", "platform", "menus"}) {
            s.files.put(name, s.read(name + ".json"));
        }
        JsonObject project = s.file("project");
        for (JsonElement l : project.getAsJsonArray("languages")) {
            s.languages.add(l.getAsString());
        }
        s.defaultLanguage = project.get("defaultLanguage").getAsString();
        for (JsonElement o : s.file("objects").getAsJsonArray("objects")) {
            s.objects.put(o.getAsJsonObject().get("id").getAsString(), o.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> tree : s.file("categories").entrySet()) {
            if (!tree.getValue().isJsonArray()) {
                continue; // "about"
            }
            for (JsonElement c : tree.getValue().getAsJsonArray()) {
                s.indexCategory(tree.getKey(), null, c.getAsJsonObject());
            }
        }
        return s;
    }

    private void indexCategory(String tree, String parent, JsonObject c) {
        String id = c.get("id").getAsString();
        categories.put(id, c);
        categoryTree.put(id, tree);
        if (parent != null) {
            categoryParent.put(id, parent);
        }
        if (c.has("category")) {
            for (JsonElement child : c.getAsJsonArray("category")) {
                indexCategory(tree, id, child.getAsJsonObject());
            }
        }
    }

    private JsonObject read(String name) {
        File f = new File(dir, name);
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + f + " unreadable", e);
        }
    }

    /** A seed file's root object by name without ".json", e.g. file("regions"). */
    public JsonObject file(String name) {
        return files.get(name);
    }

    public String defaultLanguage() {
        return defaultLanguage;
    }

    public boolean isProject(String projectId) {
        for (JsonElement p : file("project").getAsJsonArray("projects")) {
            if (p.getAsString().equals(projectId)) {
                return true;
            }
        }
        return false;
    }

    /** A missing key passes; a key that is given must be one of the seed's keys. */
    public boolean isKeyAccepted(String key) {
        if (key == null) {
            return true;
        }
        for (JsonElement k : file("project").getAsJsonArray("apiKeys")) {
            if (k.getAsString().equals(key)) {
                return true;
            }
        }
        return false;
    }

    public JsonObject object(String id) {
        return objects.get(id);
    }

    public Iterable<JsonObject> objects() {
        return Collections.unmodifiableCollection(objects.values());
    }

    public JsonObject category(String id) {
        return categories.get(id);
    }

    /** "tour", "poi", "hut", "skiresort", "condition" or "offer": the tree a category belongs to. */
    public String treeOf(String categoryId) {
        return categoryTree.get(categoryId);
    }

    public JsonArray tree(String treeName) {
        JsonElement t = file("categories").get(treeName);
        return t != null && t.isJsonArray() ? t.getAsJsonArray() : null;
    }

    /** True when category is ancestorOrSelf or lies below it. */
    public boolean isInCategory(String category, String ancestorOrSelf) {
        for (String c = category; c != null; c = categoryParent.get(c)) {
            if (c.equals(ancestorOrSelf)) {
                return true;
            }
        }
        return false;
    }

    public String parentCategory(String id) {
        return categoryParent.get(id);
    }

    /**
     * A copy of the value with every language map ({"de": "..", "en": ".."}) replaced by the text in lang, or by
     * the default language's text when fallback is on. A map without that text becomes JSON null (Gson then drops
     * the property).
     */
    public JsonElement localize(JsonElement value, String lang, boolean fallback) {
        if (value == null || value.isJsonNull() || value.isJsonPrimitive()) {
            return value;
        }
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) {
                JsonElement l = localize(e, lang, fallback);
                if (l != null && !l.isJsonNull()) {
                    out.add(l);
                }
            }
            return out;
        }
        JsonObject o = value.getAsJsonObject();
        if (isLanguageMap(o)) {
            JsonElement text = o.get(lang);
            if (text == null && fallback) {
                text = o.get(defaultLanguage);
            }
            return text;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement l = localize(e.getValue(), lang, fallback);
            if (l != null && !l.isJsonNull()) {
                out.add(e.getKey(), l);
            }
        }
        return out;
    }

    /** The text of a language map (or a plain string) in lang, falling back to the default language; may be null. */
    public String text(JsonElement value, String lang) {
        JsonElement l = localize(value, lang, true);
        return l != null && l.isJsonPrimitive() ? l.getAsString() : null;
    }

    /** All texts of a language map or string, for searching in every language. */
    public List<String> allTexts(JsonElement value) {
        List<String> out = new ArrayList<>();
        if (value == null || value.isJsonNull()) {
            return out;
        }
        if (value.isJsonPrimitive()) {
            out.add(value.getAsString());
        } else if (value.isJsonObject() && isLanguageMap(value.getAsJsonObject())) {
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                out.add(e.getValue().getAsString());
            }
        }
        return out;
    }

    private boolean isLanguageMap(JsonObject o) {
        if (o.size() == 0) {
            return false;
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!languages.contains(e.getKey()) || !e.getValue().isJsonPrimitive()) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ geometry

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000.0;
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /** Points of a "lon,lat[,alt] lon,lat[,alt] ..." geometry as {lat, lon} pairs. */
    public static List<double[]> points(String geometry) {
        List<double[]> out = new ArrayList<>();
        if (geometry == null) {
            return out;
        }
        for (String p : geometry.trim().split("\\s+")) {
            String[] c = p.split(",");
            if (c.length >= 2) {
                try {
                    out.add(new double[] {Double.parseDouble(c[1]), Double.parseDouble(c[0])});
                } catch (NumberFormatException ignored) {
                    // a broken point is skipped
                }
            }
        }
        return out;
    }

    /** The object's reference point {lat, lon}: a tour's starting point, else its point geometry; null if none. */
    public static double[] position(JsonObject o) {
        if (o.has("startingPoint")) {
            JsonObject sp = o.getAsJsonObject("startingPoint");
            return new double[] {sp.get("lat").getAsDouble(), sp.get("lon").getAsDouble()};
        }
        if (o.has("latitude") && o.has("longitude")) {
            return new double[] {o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()};
        }
        List<double[]> pts = points(o.has("geometry") ? o.get("geometry").getAsString() : null);
        return pts.isEmpty() ? null : pts.get(0);
    }

    /** Shortest distance in metres from a point to any point of the object's geometry (or its position). */
    public static double distanceTo(JsonObject o, double lat, double lon) {
        double best = Double.MAX_VALUE;
        List<double[]> pts = points(o.has("geometry") ? o.get("geometry").getAsString() : null);
        double[] pos = position(o);
        if (pos != null) {
            pts.add(pos);
        }
        for (double[] p : pts) {
            best = Math.min(best, distance(lat, lon, p[0], p[1]));
        }
        return best;
    }

    // ------------------------------------------------------------------ time

    public static String isoNow() {
        return LocalDateTime.now().format(ISO);
    }

    public static String iso(LocalDateTime t) {
        return t.format(ISO);
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" (a UTC time ending in Z is given in this machine's zone; another zone or millis
     * are ignored) or "yyyy-MM-dd"; null if neither.
     */
    public static LocalDateTime parseIso(String s) {
        if (s == null || s.length() < 10) {
            return null;
        }
        try {
            if (s.length() == 10) {
                return java.time.LocalDate.parse(s).atStartOfDay();
            }
            if (s.endsWith("Z")) {
                return LocalDateTime.ofInstant(java.time.Instant.parse(s), java.time.ZoneId.systemDefault());
            }
            return LocalDateTime.parse(s.substring(0, 19), ISO);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JsonPrimitive str(String s) {
        return new JsonPrimitive(s);
    }
}
