/*
 * Replacement server (test stand-in; see ReplacementServer): the API paths outside a project, on the API host:
 * /api/category/tree/{tree} (full tree, routing settings included; PlatformDataRequests), /api/platform/data/
 * {tags,favouredSports,difficulties,outdoorQualifications} (objects.Property trees), /api/region/tree?territory=
 * (one territory's region tree; the app drops blacklisted regions itself), /api/region/{id} (region descriptions
 * with their top ten objects), /api/geocode/poi (geocoding over the seed's points of interest).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Answers paths of the form /api/{category,platform,region,geocode}/...; any other path returns
 * false so the server can try its later handlers. A rejected key gives 403 before any routing, and
 * a path with an accepted head but an unknown shape gives 404 and still counts as handled.
 * Platform data picks the category's set, else "default". A region description copies the seed's
 * description or falls back to the region's name and categoryTitle, then lists up to ten object
 * ids: top-labelled objects first, then higher ranking. Geocoding matches a lowercased substring
 * of any title text, skips tours and stops at limit; x takes position index 1 and y index 0.
 */
public final class PlatformDataHandler implements Handler {

    @Override
    public boolean handle(Call call) throws IOException {
        String[] parts = call.path().split("/");
        if (parts.length < 3 || !parts[1].equals("api")) {
            return false;
        }
        Seed seed = ReplacementServer.seed();
        String head = parts[2];
        if (!head.equals("category") && !head.equals("platform") && !head.equals("region") && !head.equals("geocode")) {
            return false;
        }
        if (!seed.isKeyAccepted(call.param("key"))) {
            call.error(403, "invalid key");
            return true;
        }
        OoiRenderer renderer = new OoiRenderer(seed, call.lang(), call.fallback());
        if (head.equals("category") && parts.length == 5 && parts[3].equals("tree")) {
            JsonArray roots = seed.tree(parts[4]);
            if (roots == null) {
                call.error(404, "unknown tree " + parts[4]);
            } else {
                call.json(PlatformApiHandler.catTree(renderer, roots, null));
            }
            return true;
        }
        if (head.equals("platform") && parts.length == 5 && parts[3].equals("data")) {
            platformData(call, parts[4]);
            return true;
        }
        if (head.equals("region") && parts.length == 4 && parts[3].equals("tree")) {
            regionTree(call);
            return true;
        }
        if (head.equals("region") && parts.length == 4) {
            regionDescription(call, renderer, parts[3]);
            return true;
        }
        if (head.equals("geocode") && parts.length == 4 && parts[3].equals("poi")) {
            geocodePoi(call);
            return true;
        }
        call.error(404, "unknown resource " + call.path());
        return true;
    }

    private void platformData(Call call, String kind) throws IOException {
        Seed seed = ReplacementServer.seed();
        JsonObject platform = seed.file("platform");
        JsonElement data;
        switch (kind) {
            case "favouredSports":
            case "outdoorQualifications":
                data = platform.get(kind);
                break;
            case "tags":
            case "difficulties": {
                // Per activity (category id), else the project's default set.
                JsonObject byCategory = platform.getAsJsonObject(kind);
                String category = call.param("category");
                data = category != null && byCategory.has(category) ? byCategory.get(category) : byCategory.get("default");
                break;
            }
            default:
                call.error(404, "unknown platform data " + kind);
                return;
        }
        call.json(seed.localize(data, call.lang(), call.fallback()));
    }

    private void regionTree(Call call) throws IOException {
        Seed seed = ReplacementServer.seed();
        String territory = call.param("territory");
        for (JsonElement t : seed.file("regions").getAsJsonArray("territories")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(territory)) {
                JsonArray list = new JsonArray();
                list.add(seed.localize(t, call.lang(), call.fallback()));
                JsonObject out = new JsonObject();
                out.add("region", list);
                call.json(out);
                return;
            }
        }
        call.error(404, "unknown territory " + territory);
    }

    /** The region with this id anywhere in the territories' trees, or null. */
    static JsonObject findRegion(JsonArray regions, String id) {
        for (JsonElement e : regions) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("id").getAsString().equals(id)) {
                return r;
            }
            if (r.has("region")) {
                JsonObject found = findRegion(r.getAsJsonArray("region"), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void regionDescription(Call call, OoiRenderer renderer, String id) throws IOException {
        Seed seed = ReplacementServer.seed();
        JsonObject regions = seed.file("regions");
        JsonObject region = findRegion(regions.getAsJsonArray("territories"), id);
        if (region == null) {
            call.error(404, "unknown region " + id);
            return;
        }
        JsonObject described = regions.getAsJsonObject("descriptions").getAsJsonObject(id);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        if (described != null) {
            for (String key : described.keySet()) {
                out.add(key, described.get(key));
            }
        } else {
            out.add("title", region.get("name"));
            JsonObject category = new JsonObject();
            category.add("name", region.get("categoryTitle"));
            out.add("category", category);
        }
        // Top ten: the region's objects, top-labelled first, then by ranking.
        List<JsonObject> inRegion = new ArrayList<>();
        for (JsonObject o : seed.objects()) {
            if (o.has("regions") && OoiRenderer.contains(o.getAsJsonArray("regions"), id)) {
                inRegion.add(o);
            }
        }
        inRegion.sort(Comparator.comparing((JsonObject o) -> !(o.has("labels") && o.getAsJsonObject("labels").get("top").getAsBoolean()))
                .thenComparing(o -> -(o.has("ranking") ? o.get("ranking").getAsDouble() : 0.0)));
        JsonArray top10 = new JsonArray();
        for (int i = 0; i < inRegion.size() && i < 10; i++) {
            JsonObject ref = new JsonObject();
            ref.add("id", inRegion.get(i).get("id"));
            top10.add(ref);
        }
        out.add("top10", top10);
        call.json(seed.localize(out, call.lang(), call.fallback()));
    }

    /** GeocoderResults: {"status","result":[{"id","title","address","x","y"}]} for objects and places matching q. */
    private void geocodePoi(Call call) throws IOException {
        Seed seed = ReplacementServer.seed();
        String q = call.param("q", "").trim().toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(call.param("limit", "5"));
        JsonArray result = new JsonArray();
        if (!q.isEmpty()) {
            for (JsonObject o : seed.objects()) {
                if (result.size() >= limit) {
                    break;
                }
                if ("tour".equals(o.get("frontendtype").getAsString())) {
                    continue;
                }
                boolean match = false;
                for (String t : seed.allTexts(o.get("title"))) {
                    match |= t.toLowerCase(Locale.ROOT).contains(q);
                }
                if (match) {
                    double[] pos = Seed.position(o);
                    JsonObject item = new JsonObject();
                    item.add("id", o.get("id"));
                    item.addProperty("title", seed.text(o.get("title"), call.lang()));
                    if (o.has("address")) {
                        JsonObject a = o.getAsJsonObject("address");
                        item.addProperty("address", a.get("street").getAsString() + " " + a.get("housenumber").getAsString() + ", "
                                + a.get("zipcode").getAsString() + " " + a.get("town").getAsString());
                    }
                    item.addProperty("x", pos[1]);
                    item.addProperty("y", pos[0]);
                    result.add(item);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", result.size() > 0 ? "OK" : "ZERO_RESULTS");
        out.add("result", result);
        call.json(out);
    }
}
