/*
 * Replacement server (test stand-in; see ReplacementServer): mobileapps.hikingportal.example, the app's settings
 * host. GET /dynamic/menu/{bundle}/android/{menu}/{lang} gives objects.DynamicMenu ({"iconName","name","url",
 * "children":[..]}) built from seed/menus.json: titles in the language of the path, object entries titled and
 * linked from the seed object. GET /settings/regionsblacklist.txt gives the blacklisted region ids, "id,id,...".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public final class MobileAppsHandler implements Handler {

    static final String HOST = "mobileapps.hikingportal.example";

    @Override
    public boolean handle(Call call) throws IOException {
        if (!call.host().equals(HOST)) {
            return false;
        }
        Seed seed = ReplacementServer.seed();
        String[] parts = call.path().split("/");
        if (call.path().equals("/settings/regionsblacklist.txt")) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement id : seed.file("regions").getAsJsonArray("blacklist")) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id.getAsString());
            }
            call.text(200, "text/plain; charset=utf-8", sb.toString());
            return true;
        }
        // "", "dynamic", "menu", bundle, "android", menu, lang
        if (parts.length == 7 && parts[1].equals("dynamic") && parts[2].equals("menu") && parts[4].equals("android")) {
            if (!seed.isProject(parts[3])) {
                call.error(404, "unknown bundle " + parts[3]);
                return true;
            }
            JsonObject menu = seed.file("menus").getAsJsonObject("menus").getAsJsonObject(parts[5]);
            if (menu == null) {
                call.error(404, "unknown menu " + parts[5]);
                return true;
            }
            call.json(menu(seed, parts[5], menu, parts[6]));
            return true;
        }
        call.error(404, "not found " + call.path());
        return true;
    }

    private static JsonObject menu(Seed seed, String name, JsonObject menu, String lang) {
        JsonObject out = new JsonObject();
        out.add("iconName", menu.get("iconName"));
        out.addProperty("name", seed.text(menu.get("name"), lang));
        out.addProperty("url", "menu://dynamicMenu/" + name);
        JsonArray children = new JsonArray();
        for (JsonElement c : menu.getAsJsonArray("children")) {
            JsonObject child = c.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("iconName", child.get("iconName"));
            String kind = child.get("kind").getAsString();
            switch (kind) {
                case "tree":
                    entry.addProperty("url", "menu://" + child.get("tree").getAsString());
                    break;
                case "toptips":
                    entry.addProperty("url", "menu://toptips");
                    break;
                case "map":
                    entry.addProperty("url", "menu://map");
                    break;
                case "ooi": {
                    JsonObject o = seed.object(child.get("id").getAsString());
                    if (o == null) {
                        continue;
                    }
                    String type = o.get("frontendtype").getAsString();
                    entry.addProperty("url", "menu://" + ("hut".equals(type) ? "poi" : type) + "/" + o.get("id").getAsString());
                    entry.addProperty("name", seed.text(o.get("title"), lang));
                    break;
                }
                default:
                    continue;
            }
            if (child.has("name")) {
                entry.addProperty("name", seed.text(child.get("name"), lang));
            }
            children.add(entry);
        }
        out.add("children", children);
        return out;
    }
}
