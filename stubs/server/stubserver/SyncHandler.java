/*
 * Replacement server (test stand-in; see ReplacementServer): the community endpoints the sync adapters use
 * (gaps/E.md sync; CommunityUrls), under https://<api host>/api/, each with ?token= of the user. State in CommunityStore.
 *   GET user/{uid}/basket                 {"basket":[{id,title}]}      POST user/{uid}/basket {title,item:[{id}]}
 *   GET|PUT|DELETE user/{uid}/basket/{id} (PUT renames: {id,title})    PUT user/{uid}/basket/{id}/add/{ids}
 *   GET user/{uid}/basket/{id}/remove/{ids}
 *   GET user/{uid}/tours|conditions[?lastModifiedAfter=]  {"data":[{id}]}   (lastModifiedAfter: epoch ms or ISO)
 *   GET user/{uid}/comments[?lastModifiedAfter=]          {"comments":[..]}
 *   PUT tour?token..&edit=true (create), GET|POST|DELETE tour/{id}?token..&edit=true[&display=geometry]
 * and the platform's GET /api/<project>/oois/<ids> when one of the ids is a condition or tour a user made
 * (the seed's objects are answered alongside, as PlatformApiHandler does).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class SyncHandler implements Handler {

    @Override
    public boolean handle(Call call) throws IOException {
        String[] p = call.path().split("/");
        if (p.length < 3 || !p[1].equals("api")) {
            return false;
        }
        CommunityStore store = CommunityStore.get();
        if (p[2].equals("tour")) {
            return tour(call, store, p);
        }
        if (p[2].equals("user") && p.length >= 5) {
            return userLists(call, store, p);
        }
        if (p.length == 5 && p[3].equals("oois") && call.method().equals("GET") && ReplacementServer.seed().isProject(p[2])) {
            return oois(call, store, p[4]);
        }
        return false;
    }

    // ------------------------------------------------------------------ user/{uid}/basket|tours|comments|conditions

    private boolean userLists(Call call, CommunityStore store, String[] p) throws IOException {
        String what = p[4];
        String method = call.method();
        if (!what.equals("basket") && !what.equals("tours") && !what.equals("comments") && !what.equals("conditions")) {
            return false;
        }
        CommunityStore.User u = CommunityHandler.authorize(call, store, p[3]);
        if (u == null) {
            return true;
        }
        LocalDateTime after = since(call.param("lastModifiedAfter"));
        if (p.length == 5 && method.equals("GET") && !what.equals("basket")) {
            JsonObject out = new JsonObject();
            synchronized (store) {
                if (what.equals("comments")) {
                    JsonArray comments = new JsonArray();
                    for (JsonObject c : u.comments) {
                        if (modifiedAfter(c, after)) {
                            comments.add(c);
                        }
                    }
                    out.add("comments", comments);
                } else {
                    JsonArray data = new JsonArray();
                    for (String id : what.equals("tours") ? u.tours : u.conditions) {
                        if (modifiedAfter(store.object(id), after)) {
                            data.add(CommunityHandler.idObject(id));
                        }
                    }
                    out.add("data", data);
                }
            }
            call.json(out);
            return true;
        }
        if (!what.equals("basket")) {
            return false;
        }
        synchronized (store) {
            if (p.length == 5) {
                if (method.equals("GET")) {
                    JsonArray list = new JsonArray();
                    for (JsonObject b : u.baskets.values()) {
                        JsonObject s = new JsonObject();
                        s.add("id", b.get("id"));
                        s.add("title", b.get("title"));
                        list.add(s);
                    }
                    JsonObject out = new JsonObject();
                    out.add("basket", list);
                    call.json(out);
                    return true;
                }
                if (method.equals("POST")) {
                    JsonObject b = CommunityHandler.body(call);
                    String title = CommunityStore.optString(b, "title", "").trim();
                    if (title.isEmpty()) {
                        CommunityHandler.status(call, "title missing");
                        return true;
                    }
                    JsonArray ids = new JsonArray();
                    if (b.has("item")) {
                        for (JsonElement i : b.getAsJsonArray("item")) {
                            ids.add(i.getAsJsonObject().get("id").getAsString());
                        }
                    }
                    call.json(store.newBasket(u, null, title, ids));
                    return true;
                }
                return false;
            }
            JsonObject basket = u.baskets.get(p[5]);
            if (basket == null) {
                call.error(404, "unknown basket " + p[5]);
                return true;
            }
            if (p.length == 6) {
                switch (method) {
                    case "GET":
                        call.json(basket);
                        return true;
                    case "PUT": {
                        String title = CommunityStore.optString(CommunityHandler.body(call), "title", "").trim();
                        if (!title.isEmpty()) {
                            basket.addProperty("title", title);
                            basket.addProperty("lastModified", Seed.isoNow());
                        }
                        call.json(basket);
                        return true;
                    }
                    case "DELETE":
                        u.baskets.remove(p[5]);
                        CommunityHandler.status(call, CommunityHandler.SUCCESS);
                        return true;
                    default:
                        return false;
                }
            }
            if (p.length == 8 && (p[6].equals("add") || p[6].equals("remove"))) {
                Set<String> items = new LinkedHashSet<>(CommunityStore.basketItems(basket));
                for (String id : p[7].split(",")) {
                    if (!id.trim().isEmpty()) {
                        if (p[6].equals("add")) {
                            items.add(id.trim());
                        } else {
                            items.remove(id.trim());
                        }
                    }
                }
                CommunityStore.setBasketItems(basket, items);
                call.json(basket);
                return true;
            }
        }
        return false;
    }

    /** lastModifiedAfter: epoch milliseconds (what ApiCache.getLastModified gives) or an ISO time; null when absent. */
    static LocalDateTime since(String value) {
        if (value != null && value.matches("\\d+")) {
            return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(Long.parseLong(value)), java.time.ZoneId.systemDefault());
        }
        return Seed.parseIso(value);
    }

    private static boolean modifiedAfter(JsonObject o, LocalDateTime after) {
        if (o == null) {
            return false;
        }
        if (after == null) {
            return true;
        }
        JsonObject meta = o.has("meta") ? o.getAsJsonObject("meta") : null;
        JsonObject date = meta != null && meta.has("date") ? meta.getAsJsonObject("date") : null;
        LocalDateTime modified = date == null ? null : Seed.parseIso(CommunityStore.optString(date, "lastModified", null));
        return modified == null || modified.isAfter(after);
    }

    // ------------------------------------------------------------------ tour[/id]

    private boolean tour(Call call, CommunityStore store, String[] p) throws IOException {
        String method = call.method();
        if (!(p.length == 3 && method.equals("PUT")) && !(p.length == 4
                && (method.equals("GET") || method.equals("POST") || method.equals("DELETE")))) {
            return false;
        }
        CommunityStore.User u = CommunityHandler.authorize(call, store, null);
        if (u == null) {
            return true;
        }
        OoiRenderer renderer = new OoiRenderer(ReplacementServer.seed(), call.lang(), call.fallback());
        if (p.length == 3) {
            JsonObject t = new JsonObject();
            t.addProperty("id", store.newId());
            t.addProperty("frontendtype", "tour");
            if (!applyTour(call, store, u, t, CommunityHandler.body(call))) {
                return true;
            }
            store.putObject(u, t);
            call.json(renderer.render(t, "full"));
            return true;
        }
        JsonObject t = store.object(p[3]);
        if (t == null || !"tour".equals(t.get("frontendtype").getAsString())) {
            call.error(404, "unknown tour " + p[3]);
            return true;
        }
        if (!u.id.equals(store.owner(p[3]))) {
            call.error(403, "not yours");
            return true;
        }
        switch (method) {
            case "GET":
                call.json(renderer.render(t, "geometry".equals(call.param("display")) ? "geometry" : "full"));
                return true;
            case "POST":
                synchronized (store) {
                    if (!applyTour(call, store, u, t, CommunityHandler.body(call))) {
                        return true;
                    }
                }
                call.json(renderer.render(t, "full"));
                return true;
            default:
                store.deleteObject(u, p[3]);
                CommunityHandler.status(call, CommunityHandler.SUCCESS);
                return true;
        }
    }

    /** Copies a tour body (PoiJsonWriter's shape) into the stored tour; answers and returns false when it is unusable. */
    private static boolean applyTour(Call call, CommunityStore store, CommunityStore.User u, JsonObject t, JsonObject b)
            throws IOException {
        String title = CommunityStore.optString(b, "title", CommunityStore.optString(t, "title", "")).trim();
        if (title.isEmpty()) {
            CommunityHandler.status(call, "title missing");
            return false;
        }
        for (String key : b.keySet()) {
            if (!key.equals("id") && !key.equals("meta") && !key.equals("images") && !key.equals("category")) {
                t.add(key, b.get(key));
            }
        }
        if (b.has("category") && b.get("category").isJsonObject() && b.getAsJsonObject("category").has("id")) {
            String category = b.getAsJsonObject("category").get("id").getAsString();
            t.addProperty("category", category);
            t.addProperty("type", category);
        }
        if (b.has("images")) {
            // known images keep their ids; images with data are stored and get new ones
            JsonArray images = CommunityHandler.images(store, b.get("images"), null);
            t.add("images", images);
        }
        String geometry = geometryOf(t.get("geoJson"));
        if (geometry != null) {
            t.addProperty("geometry", geometry);
        }
        JsonObject meta = CommunityHandler.meta(u);
        if (t.has("meta")) {
            meta.getAsJsonObject("date").add("created", t.getAsJsonObject("meta").getAsJsonObject("date").get("created"));
        }
        t.add("meta", meta);
        return true;
    }

    /** "lon,lat[,alt] ..." from a GeoJSON LineString or Point (object or JSON text), or null. */
    static String geometryOf(JsonElement geoJson) {
        try {
            if (geoJson == null || geoJson.isJsonNull()) {
                return null;
            }
            JsonObject g = geoJson.isJsonPrimitive() ? com.google.gson.JsonParser.parseString(geoJson.getAsString()).getAsJsonObject()
                    : geoJson.getAsJsonObject();
            if (g.has("geometry")) {
                g = g.getAsJsonObject("geometry");
            }
            JsonArray coords = g.getAsJsonArray("coordinates");
            List<String> pts = new ArrayList<>();
            if (coords.size() > 0 && coords.get(0).isJsonArray()) {
                for (JsonElement c : coords) {
                    pts.add(point(c.getAsJsonArray()));
                }
            } else {
                pts.add(point(coords));
            }
            return String.join(" ", pts);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String point(JsonArray c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c.size() && i < 3; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(c.get(i).getAsString());
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ /api/<project>/oois/<ids>

    private boolean oois(Call call, CommunityStore store, String idList) throws IOException {
        List<String> ids = new ArrayList<>();
        boolean ours = false;
        for (String id : idList.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
                ours |= store.object(id.trim()) != null;
            }
        }
        if (!ours) {
            return false;
        }
        String display = call.param("display", "list");
        Seed seed = ReplacementServer.seed();
        OoiRenderer renderer = new OoiRenderer(seed, call.lang(), call.fallback());
        JsonObject out = new JsonObject();
        for (String id : ids) {
            JsonObject o = seed.object(id) != null ? seed.object(id) : store.object(id);
            if (o == null) {
                continue;
            }
            String type = o.get("frontendtype").getAsString();
            if (!out.has(type)) {
                out.add(type, new JsonArray());
            }
            out.getAsJsonArray(type).add(renderer.render(o, display));
        }
        call.json(out);
        return true;
    }
}
