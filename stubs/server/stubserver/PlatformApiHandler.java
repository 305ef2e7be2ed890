/*
 * Replacement server (test stand-in; see ReplacementServer): the platform API of a project, under
 * /api/<project>/... (ApiCache) and /api/project/<project>/... (WebDataProvider, TourDataManager), on any host
 * (the API host or a testing server). Endpoints: oois by ids at a display level, ids by category, category trees
 * (pruned to categories with content), top tips, nearby by distance, text search, geo-games, version, weather
 * forecasts per object, avalanche regions, static maps. Every answer is computed from the request and the seed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class PlatformApiHandler implements Handler {

    @Override
    public boolean handle(Call call) throws IOException {
        String[] parts = call.path().split("/");
        // "", "api", pid, ... or "", "api", "project", pid, ...
        if (parts.length < 4 || !parts[1].equals("api")) {
            return false;
        }
        Seed seed = ReplacementServer.seed();
        int first = 3;
        String pid = parts[2];
        if (pid.equals("project") && parts.length >= 5 && seed.isProject(parts[3])) {
            pid = parts[3];
            first = 4;
        }
        if (!seed.isProject(pid)) {
            return false;
        }
        if (!seed.isKeyAccepted(call.param("key"))) {
            call.error(403, "invalid key");
            return true;
        }
        List<String> rest = new ArrayList<>();
        for (int i = first; i < parts.length; i++) {
            rest.add(parts[i]);
        }
        OoiRenderer renderer = new OoiRenderer(seed, call.lang(), call.fallback());
        String head = rest.get(0);
        switch (head) {
            case "oois":
                if (rest.size() == 2) {
                    oois(call, renderer, rest.get(1));
                    return true;
                }
                break;
            case "category":
                if (rest.size() == 4 && rest.get(1).equals("tree")) {
                    categoryTree(call, renderer, rest.get(2), "pruned".equals(rest.get(3)));
                    return true;
                }
                if (rest.size() == 3 && rest.get(1).equals("tree")) {
                    categoryTree(call, renderer, rest.get(2), false);
                    return true;
                }
                if (rest.size() == 3) {
                    idsForCategory(call, rest.get(1), rest.get(2));
                    return true;
                }
                break;
            case "toptipps":
                topTips(call, renderer);
                return true;
            case "nearby":
                if (rest.size() == 2) {
                    nearby(call, rest.get(1));
                    return true;
                }
                break;
            case "search":
                search(call, rest.size() > 1 ? rest.get(1) : null);
                return true;
            case "geogaming":
                geoGames(call, renderer);
                return true;
            case "version":
                version(call);
                return true;
            case "weather":
                if (rest.size() == 2) {
                    weather(call, rest.get(1));
                    return true;
                }
                break;
            case "avalanche":
                if (rest.size() >= 2 && rest.get(1).equals("regions")) {
                    avalanche(call, rest.size() > 2 ? rest.get(2) : null);
                    return true;
                }
                break;
            case "staticmap":
                if (rest.size() == 2) {
                    ImageHandler.staticMap(call, rest.get(1));
                    return true;
                }
                break;
            default:
                break;
        }
        call.error(404, "unknown platform resource " + String.join("/", rest));
        return true;
    }

    // ------------------------------------------------------------------ E1, E17: /oois/{ids}

    private void oois(Call call, OoiRenderer renderer, String idList) throws IOException {
        Seed seed = ReplacementServer.seed();
        String display = call.param("display", "list");
        if (!display.equals("list") && !display.equals("verbose") && !display.equals("full") && !display.equals("geometry")) {
            call.error(400, "unknown display " + display);
            return;
        }
        // One array: ApiCache merges all arrays of the answer, WebDataProvider (E17) reads only the first. It is
        // named after the objects' frontend type when they share one ({"tour":[..]}), else "oois".
        Set<String> ids = new LinkedHashSet<>();
        for (String id : idList.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (ids.size() > 100) {
            call.error(400, "at most 100 ids per request");
            return;
        }
        JsonArray items = new JsonArray();
        Set<String> types = new LinkedHashSet<>();
        for (String id : ids) {
            JsonObject o = seed.object(id);
            if (o != null) {
                types.add(o.get("frontendtype").getAsString());
                items.add(renderer.render(o, display));
            }
        }
        JsonObject out = new JsonObject();
        out.add(types.size() == 1 ? types.iterator().next() : "oois", items);
        call.json(out);
    }

    // ------------------------------------------------------------------ E2: /category/{id}/{tours|pois|...}

    private void idsForCategory(Call call, String categoryId, String kind) throws IOException {
        Seed seed = ReplacementServer.seed();
        List<String> types = OoiRenderer.typesFor(kind);
        if (types == null) {
            call.error(404, "unknown kind " + kind);
            return;
        }
        // "0" is the app's "all categories" (shortcut://<type>/all): every object of the kind
        boolean all = "0".equals(categoryId);
        if (!all && seed.category(categoryId) == null) {
            call.error(404, "unknown category " + categoryId);
            return;
        }
        String lastModifiedAfter = call.param("lastModifiedAfter");
        LocalDateTime modifiedAfter = null;
        if (lastModifiedAfter != null && !lastModifiedAfter.isEmpty()) {
            long ms = Long.parseLong(lastModifiedAfter);
            modifiedAfter = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), java.time.ZoneId.systemDefault());
        }
        LocalDateTime inspectedFrom = Seed.parseIso(call.param("dayOfInspection"));
        JsonArray data = new JsonArray();
        for (JsonObject o : seed.objects()) {
            if (!types.contains(o.get("frontendtype").getAsString()) || !o.has("category")
                    || !all && !seed.isInCategory(o.get("category").getAsString(), categoryId)) {
                continue;
            }
            if (modifiedAfter != null) {
                LocalDateTime modified = Seed.parseIso(o.getAsJsonObject("meta").getAsJsonObject("date").get("lastModified").getAsString());
                if (modified == null || !modified.isAfter(modifiedAfter)) {
                    continue;
                }
            }
            if (inspectedFrom != null) {
                if (!o.has("dayOfInspectionDaysAgo")) {
                    continue;
                }
                LocalDateTime inspected = LocalDate.now().minusDays(o.get("dayOfInspectionDaysAgo").getAsInt()).atTime(8, 0);
                if (inspected.isBefore(inspectedFrom)) {
                    continue;
                }
            }
            JsonObject id = new JsonObject();
            id.add("id", o.get("id"));
            data.add(id);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        call.json(out);
    }

    // ------------------------------------------------------------------ E15: /category/tree/{tree}/pruned

    private void categoryTree(Call call, OoiRenderer renderer, String tree, boolean pruned) throws IOException {
        Seed seed = ReplacementServer.seed();
        JsonArray roots = seed.tree(tree);
        if (roots == null) {
            call.error(404, "unknown tree " + tree);
            return;
        }
        List<String> types = OoiRenderer.typesFor(tree);
        java.util.function.Predicate<JsonObject> keep = pruned ? c -> hasContent(seed, c.get("id").getAsString(), types) : null;
        call.json(catTree(renderer, roots, keep));
    }

    static JsonObject catTree(OoiRenderer renderer, JsonArray roots, java.util.function.Predicate<JsonObject> keep) {
        JsonArray cats = new JsonArray();
        for (JsonElement root : roots) {
            if (keep == null || keep.test(root.getAsJsonObject())) {
                cats.add(renderer.category(root.getAsJsonObject(), true, keep));
            }
        }
        JsonObject out = new JsonObject();
        out.add("category", cats);
        return out;
    }

    private static boolean hasContent(Seed seed, String categoryId, List<String> types) {
        for (JsonObject o : seed.objects()) {
            if (o.has("category") && types.contains(o.get("frontendtype").getAsString())
                    && seed.isInCategory(o.get("category").getAsString(), categoryId)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ E3, E16: /toptipps

    private void topTips(Call call, OoiRenderer renderer) throws IOException {
        Seed seed = ReplacementServer.seed();
        JsonArray tags = new JsonArray();
        for (JsonElement t : seed.file("toptips").getAsJsonArray("tag")) {
            JsonObject tip = t.getAsJsonObject();
            JsonArray data = new JsonArray();
            for (JsonElement id : tip.getAsJsonArray("data")) {
                if (seed.object(id.getAsString()) != null) {
                    JsonObject o = new JsonObject();
                    o.add("id", id);
                    data.add(o);
                }
            }
            JsonObject out = new JsonObject();
            out.add("id", tip.get("id"));
            out.add("name", seed.localize(tip.get("name"), call.lang(), call.fallback()));
            out.add("title", seed.localize(tip.get("title"), call.lang(), call.fallback()));
            out.add("data", data);
            tags.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("tag", tags);
        call.json(out);
    }

    // ------------------------------------------------------------------ E4: /nearby/{type}

    private void nearby(Call call, String kind) throws IOException {
        Seed seed = ReplacementServer.seed();
        List<String> types = OoiRenderer.typesFor(kind);
        String location = call.param("location");
        if (types == null || location == null) {
            call.error(400, "type and location=<lon>,<lat> needed");
            return;
        }
        String[] c = location.split(",");
        double lon = Double.parseDouble(c[0]);
        double lat = Double.parseDouble(c[1]);
        double radius = Double.parseDouble(call.param("radius", "5000"));
        int limit = Integer.parseInt(call.param("limit", "20"));
        List<Object[]> hits = new ArrayList<>();
        for (JsonObject o : seed.objects()) {
            if (types.contains(o.get("frontendtype").getAsString())) {
                double d = Seed.distanceTo(o, lat, lon);
                if (d <= radius) {
                    hits.add(new Object[] {o, d});
                }
            }
        }
        hits.sort(Comparator.comparingDouble(h -> (Double) h[1]));
        JsonArray result = new JsonArray();
        for (int i = 0; i < hits.size() && i < limit; i++) {
            JsonObject o = (JsonObject) hits.get(i)[0];
            double[] pos = Seed.position(o);
            JsonObject item = new JsonObject();
            item.add("id", o.get("id"));
            item.addProperty("distance", Math.round((Double) hits.get(i)[1]));
            item.addProperty("title", seed.text(o.get("title"), call.lang()));
            item.addProperty("x", pos[1]);
            item.addProperty("y", pos[0]);
            result.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", result.size() > 0 ? "OK" : "ZERO_RESULTS");
        out.add("result", result);
        call.json(out);
    }

    // ------------------------------------------------------------------ E5: /search[/{category or tree}]

    private void search(Call call, String scope) throws IOException {
        Seed seed = ReplacementServer.seed();
        String q = call.param("q", "").trim().toLowerCase(Locale.ROOT);
        List<String> scopeTypes = scope != null ? OoiRenderer.typesFor(scope) : null;
        Set<String> topTipIds = null;
        if ("toptip".equals(scope)) {
            topTipIds = new LinkedHashSet<>();
            for (JsonElement t : seed.file("toptips").getAsJsonArray("tag")) {
                for (JsonElement id : t.getAsJsonObject().getAsJsonArray("data")) {
                    topTipIds.add(id.getAsString());
                }
            }
        }
        List<Object[]> hits = new ArrayList<>();
        for (JsonObject o : seed.objects()) {
            String id = o.get("id").getAsString();
            String category = o.has("category") ? o.get("category").getAsString() : null;
            if (scope != null) {
                boolean inScope = topTipIds != null ? topTipIds.contains(id)
                        : scopeTypes != null ? scopeTypes.contains(o.get("frontendtype").getAsString())
                        : category != null && seed.isInCategory(category, scope);
                if (!inScope) {
                    continue;
                }
            }
            int score = score(seed, o, q, category);
            if (score > 0) {
                hits.add(new Object[] {id, score, o.has("ranking") ? o.get("ranking").getAsDouble() : 0.0});
            }
        }
        hits.sort((a, b) -> (Integer) a[1] != (Integer) b[1] ? (Integer) b[1] - (Integer) a[1]
                : Double.compare((Double) b[2], (Double) a[2]));
        JsonArray result = new JsonArray();
        for (Object[] h : hits) {
            JsonObject item = new JsonObject();
            item.addProperty("id", (String) h[0]);
            result.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        call.json(out);
    }

    /** 3: id or category matches; 2: every word is in the title; 1: every word is in the texts; 0: no match. */
    private static int score(Seed seed, JsonObject o, String q, String category) {
        if (q.isEmpty()) {
            return 0;
        }
        if (o.get("id").getAsString().equals(q) || category != null && seed.isInCategory(category, q)) {
            return 3;
        }
        StringBuilder title = new StringBuilder();
        for (String t : seed.allTexts(o.get("title"))) {
            title.append(t.toLowerCase(Locale.ROOT)).append(' ');
        }
        StringBuilder all = new StringBuilder(title);
        for (String key : new String[] {"shortText", "longText", "directions"}) {
            for (String t : seed.allTexts(o.get(key))) {
                all.append(t.toLowerCase(Locale.ROOT)).append(' ');
            }
        }
        if (category != null && seed.category(category) != null) {
            for (String t : seed.allTexts(seed.category(category).get("name"))) {
                all.append(t.toLowerCase(Locale.ROOT)).append(' ');
            }
        }
        if (o.has("address")) {
            all.append(o.getAsJsonObject("address").get("town").getAsString().toLowerCase(Locale.ROOT));
        }
        boolean inTitle = true;
        boolean inAll = true;
        for (String word : q.split("\\s+")) {
            inTitle &= title.indexOf(word) >= 0;
            inAll &= all.indexOf(word) >= 0;
        }
        return inTitle ? 2 : inAll ? 1 : 0;
    }

    // ------------------------------------------------------------------ E6: /geogaming

    private void geoGames(Call call, OoiRenderer renderer) throws IOException {
        Seed seed = ReplacementServer.seed();
        JsonArray games = new JsonArray();
        for (JsonElement g : seed.file("geogames").getAsJsonArray("geogames")) {
            JsonObject game = g.getAsJsonObject().deepCopy();
            game.add("type", game.remove("frontendtype"));
            JsonArray oois = new JsonArray();
            for (JsonElement id : game.getAsJsonArray("oois")) {
                if (seed.object(id.getAsString()) != null) {
                    oois.add(id);
                }
            }
            game.add("oois", oois);
            JsonObject category = seed.category(game.get("categoryid").getAsString());
            if (category != null) {
                game.add("categoryName", category.get("name"));
                game.add("iconName", category.get("icon"));
            }
            games.add(seed.localize(game, call.lang(), call.fallback()));
        }
        JsonObject out = new JsonObject();
        out.add("geogames", games);
        call.json(out);
    }

    // ------------------------------------------------------------------ E7: /version

    private void version(Call call) throws IOException {
        Seed seed = ReplacementServer.seed();
        JsonObject out = new JsonObject();
        out.add("version", seed.localize(seed.file("project").get("version"), call.lang(), true));
        call.json(out);
    }

    // ------------------------------------------------------------------ E8: /weather/{id}

    private void weather(Call call, String id) throws IOException {
        Seed seed = ReplacementServer.seed();
        JsonObject o = seed.object(id);
        double[] pos = o != null ? Seed.position(o) : null;
        if (pos == null) {
            call.error(404, "no object " + id);
            return;
        }
        JsonObject climate = seed.file("weather");
        double altitude = o.has("altitude") ? o.get("altitude").getAsDouble() : 20;
        String lang = call.lang();
        JsonArray days = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int d = 0; d < 3; d++) {
            LocalDate day = today.plusDays(d);
            JsonObject month = climate.getAsJsonArray("months").get(day.getMonthValue() - 1).getAsJsonObject();
            // A fixed variation per place and day keeps the forecast stable between requests.
            int h = Math.abs((id + day).hashCode());
            JsonArray codes = month.getAsJsonArray("codes");
            String code = codes.get(h % codes.size()).getAsString();
            double lapse = altitude * 0.0065;
            int low = (int) Math.round(month.get("low").getAsInt() + (h % 5) - 2 - lapse + (pos[0] - 52.7));
            int high = (int) Math.round(month.get("high").getAsInt() + ((h / 5) % 5) - 2 - lapse);
            JsonObject dayJson = describe(seed, climate, month, code, h, day.atStartOfDay(), lang);
            dayJson.addProperty("label", d == 0 ? (lang.equals("de") ? "Heute" : "Today")
                    : d == 1 ? (lang.equals("de") ? "Morgen" : "Tomorrow")
                    : day.getDayOfWeek().getDisplayName(TextStyle.FULL, new Locale(lang)));
            JsonObject temperature = new JsonObject();
            temperature.addProperty("low", low);
            temperature.addProperty("high", Math.max(high, low + 1));
            dayJson.add("temperature", temperature);
            JsonArray periods = new JsonArray();
            int[] hours = {6, 12, 18, 24};
            double[] share = {0.1, 0.9, 0.7, 0.2};
            for (int p = 0; p < hours.length; p++) {
                int hp = Math.abs((id + day + hours[p]).hashCode());
                String periodCode = codes.get(hp % codes.size()).getAsString();
                JsonObject period = describe(seed, climate, month, periodCode, hp, day.atStartOfDay().plusHours(hours[p]), lang);
                period.addProperty("temperature", (int) Math.round(low + (Math.max(high, low + 1) - low) * share[p]));
                periods.add(period);
            }
            dayJson.add("periods", periods);
            days.add(dayJson);
        }
        JsonObject forecast = new JsonObject();
        forecast.addProperty("forecast_generated", Seed.isoNow());
        forecast.add("days", days);
        JsonObject response = new JsonObject();
        response.addProperty("status", "ok");
        JsonObject out = new JsonObject();
        out.add("response", response);
        out.add("forecast", forecast);
        call.json(out);
    }

    private static JsonObject describe(Seed seed, JsonObject climate, JsonObject month, String code, int h, LocalDateTime time, String lang) {
        JsonObject w = new JsonObject();
        w.addProperty("date", Seed.iso(time));
        w.addProperty("code", code);
        w.addProperty("text", seed.text(climate.getAsJsonObject("texts").get(code), lang));
        boolean wet = code.contains("R") || code.contains("N") || code.equals("L");
        double precipitation = wet ? Math.round(month.get("precip").getAsDouble() * (1 + h % 4) * 10) / 10.0 : 0.0;
        w.addProperty("precipitation", precipitation);
        w.addProperty("snowLine", month.get("snowLine").getAsInt());
        w.addProperty("snowFallTotal", code.contains("N") ? Math.round(precipitation * 10) / 10.0 : 0.0);
        JsonArray dirs = climate.getAsJsonArray("windDirections");
        w.addProperty("windDirection", dirs.get(h % dirs.size()).getAsString());
        w.addProperty("windSpeed", 5 + h % 26);
        return w;
    }

    // ------------------------------------------------------------------ E9, E10: /avalanche/regions[/{ids}]

    private void avalanche(Call call, String idList) throws IOException {
        Seed seed = ReplacementServer.seed();
        Set<String> wanted = null;
        if (idList != null) {
            wanted = new LinkedHashSet<>(java.util.Arrays.asList(idList.split(",")));
        }
        boolean withJsonGeometry = "true".equals(call.param("withJsonGeometry"));
        LocalDateTime today = LocalDate.now().atStartOfDay();
        JsonArray regions = new JsonArray();
        for (JsonElement r : seed.file("avalanche").getAsJsonArray("regions")) {
            JsonObject src = r.getAsJsonObject();
            String id = src.get("id").getAsString();
            if (wanted != null && !wanted.contains(id)) {
                continue;
            }
            JsonArray levels = src.getAsJsonArray("levels");
            int low = levels.get(0).getAsInt();
            int high = levels.get(1).getAsInt();
            JsonObject region = new JsonObject();
            region.addProperty("id", id);
            region.add("name", src.get("name"));
            JsonArray center = src.getAsJsonArray("center");
            region.addProperty("geometry", center.get(1).getAsDouble() + "," + center.get(0).getAsDouble());
            if (withJsonGeometry) {
                JsonObject geo = new JsonObject();
                geo.addProperty("type", "MultiPolygon");
                geo.add("coordinates", src.get("polygons"));
                region.addProperty("jsonGeometry", geo.toString());
            }
            JsonObject overview = new JsonObject();
            overview.addProperty("allday", Integer.toString(Math.max(low, high)));
            overview.addProperty("date", Seed.iso(today));
            overview.addProperty("low", Integer.toString(low));
            overview.addProperty("high", Integer.toString(high));
            region.add("dangerOverview", overview);
            JsonObject report = new JsonObject();
            JsonArray dangers = new JsonArray();
            JsonArray elevation = src.getAsJsonArray("elevation");
            for (int i = 0; i < 2; i++) {
                JsonObject danger = new JsonObject();
                danger.addProperty("beginTime", Seed.iso(today.plusHours(i * 12L)));
                danger.addProperty("dangerLevel", i == 0 ? low : high);
                JsonObject el = new JsonObject();
                el.addProperty("begin", elevation.get(0).getAsInt());
                el.addProperty("end", elevation.get(1).getAsInt());
                danger.add("elevation", el);
                danger.add("expositionStr", src.get("exposition"));
                danger.addProperty("isWholeDay", low == high);
                dangers.add(danger);
                if (low == high) {
                    break;
                }
            }
            report.add("dangers", dangers);
            report.add("details", src.get("details"));
            JsonArray history = new JsonArray();
            for (int d = 5; d >= 1; d--) {
                JsonObject hist = new JsonObject();
                hist.addProperty("dangerLevel", Math.max(1, high - Math.abs((id + today.minusDays(d)).hashCode()) % 2));
                history.add(hist);
            }
            report.add("history", history);
            JsonObject meta = new JsonObject();
            meta.addProperty("author", "Lawinenwarndienst (Ersatzserver)");
            JsonObject source = new JsonObject();
            source.addProperty("id", "src-avalanche");
            source.addProperty("name", "Lawinenwarndienst");
            source.addProperty("url", "https%3A%2F%2Fwww.hikingportal.example%2Flawinen%2F" + id);
            meta.add("source", source);
            JsonObject date = new JsonObject();
            date.addProperty("created", Seed.iso(today.plusHours(7)));
            date.addProperty("lastModified", Seed.iso(today.plusHours(7)));
            JsonArray valid = src.getAsJsonArray("valid");
            date.addProperty("validFrom", Seed.iso(today.plusHours(valid.get(0).getAsInt())));
            date.addProperty("validTo", Seed.iso(today.plusHours(valid.get(1).getAsInt())));
            meta.add("date", date);
            report.add("meta", meta);
            region.add("report", report);
            regions.add(seed.localize(region, call.lang(), call.fallback()));
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "ok");
        out.add("regions", regions);
        call.json(out);
    }
}
