/*
 * Replacement server (test stand-in; see ReplacementServer): usage tracing on cms.platform.example.
 * GET /tracing?aspect=<name>&proj=<client key>[&ids=a,b] stores one entry (time, aspect, project, ids, user agent)
 * and answers 200; GET /tracing/entries[?aspect=][&proj=] lists the stored entries that match, oldest first.
 * entries() gives the same list to code in this process.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TracingHandler implements Handler {

    static final String HOST = "cms.platform.example";
    private static final List<JsonObject> ENTRIES = new ArrayList<>();

    @Override
    public boolean handle(Call call) throws IOException {
        if (!call.host().equals(HOST)) {
            return false;
        }
        if (call.path().equals("/tracing")) {
            // teaser and detail views come as "aspectx" (AspectTracker.buildUrl), the other aspects as "aspect"
            String aspect = call.param("aspect", call.param("aspectx"));
            if (aspect == null || aspect.isEmpty()) {
                call.error(400, "aspect missing");
                return true;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("time", Seed.isoNow());
            entry.addProperty("aspect", aspect);
            entry.addProperty("proj", call.param("proj"));
            JsonArray ids = new JsonArray();
            String idList = call.param("ids");
            if (idList != null) {
                for (String id : idList.split(",")) {
                    if (!id.isEmpty()) {
                        ids.add(id);
                    }
                }
            }
            entry.add("ids", ids);
            entry.addProperty("userAgent", call.header("User-Agent"));
            synchronized (ENTRIES) {
                ENTRIES.add(entry);
            }
            call.text(200, "text/plain; charset=utf-8", "OK");
            return true;
        }
        if (call.path().equals("/tracing/entries")) {
            JsonArray out = new JsonArray();
            for (JsonObject e : entries()) {
                if (matches(e, "aspect", call.param("aspect")) && matches(e, "proj", call.param("proj"))) {
                    out.add(e);
                }
            }
            JsonObject body = new JsonObject();
            body.add("entries", out);
            call.json(body);
            return true;
        }
        call.error(404, "not found " + call.path());
        return true;
    }

    private static boolean matches(JsonObject e, String key, String wanted) {
        return wanted == null || (e.has(key) && !e.get(key).isJsonNull() && e.get(key).getAsString().equals(wanted));
    }

    /** A copy of the stored entries, oldest first. */
    public static List<JsonObject> entries() {
        synchronized (ENTRIES) {
            return new ArrayList<>(ENTRIES);
        }
    }
}
