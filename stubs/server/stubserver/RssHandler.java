/*
 * Replacement server (test stand-in; see ReplacementServer): the news feed the menu's feed:// item reads.
 *  - www.hikingportal.example/rss/emsland.xml (plain HTTP, as feed:// becomes http://): an RSS 2.0 channel of the
 *    seed's tours and points of interest, newest change first (at most ?count=, default 10), each with its title,
 *    short text, last change as pubDate ("yyyy-MM-dd HH:mm"), a link to its page and its first image as enclosure.
 *    Other feed names give 404.
 *  - www.hikingportal.example/<lang>/r/<id>/: the public page of a seed object the feed items (and the app's share
 *    links) lead to: its title, short text and first image as HTML.
 *  - www.emsland.com/ ("Emsland im Web" in the app's menu): the region's home page, a plain page that lists the seed's
 *    tours and points of interest, newest change first, each linked to its public page, and links the seed's tours
 *    as one PDF, www.emsland.com/touren.pdf (made as a tour's PDF is, DownloadHandler.toursPdf).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class RssHandler implements Handler {

    static final String REGION_HOST = "www.emsland.com";

    @Override
    public boolean handle(Call call) throws IOException {
        if (call.host().equals(REGION_HOST)) {
            return home(call);
        }
        if (call.host().equals(MediaHandler.HOST) && call.path().matches("/[a-z]{2}/r/[^/]+/?")) {
            return page(call, call.path().substring(1, 3), call.path().split("/")[3]);
        }
        if (!call.host().equals(MediaHandler.HOST) || !call.path().startsWith("/rss/")) {
            return false;
        }
        if (!call.path().equals("/rss/emsland.xml")) {
            call.error(404, "no feed " + call.path());
            return true;
        }
        Seed seed = ReplacementServer.seed();
        String lang = call.param("lang", seed.defaultLanguage());
        List<JsonObject> objects = new ArrayList<>();
        for (JsonObject o : seed.objects()) {
            objects.add(o);
        }
        objects.sort(Comparator.comparing(RssHandler::lastModified).reversed());
        int count = Integer.parseInt(call.param("count", "10"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>Emsland</title><link>https://").append(MediaHandler.HOST).append("/emsland</link>");
        for (JsonObject o : objects.subList(0, Math.min(count, objects.size()))) {
            String id = o.get("id").getAsString();
            xml.append("<item><title>").append(DownloadHandler.esc(seed.text(o.get("title"), lang))).append("</title>")
                    .append("<link>https://").append(MediaHandler.HOST).append('/').append(lang).append("/r/").append(id).append("/</link>")
                    .append("<pubDate>").append(lastModified(o).replace('T', ' '), 0, 16).append("</pubDate>")
                    .append("<description>").append(DownloadHandler.esc(seed.text(o.get("shortText"), lang))).append("</description>");
            JsonArray images = o.has("images") ? o.getAsJsonArray("images") : new JsonArray();
            if (images.size() > 0) {
                xml.append("<enclosure type=\"image/png\" url=\"https://img.trailstatic.example/img/200/150/fit/")
                        .append(images.get(0).getAsJsonObject().get("id").getAsString()).append("/t\"/>");
            }
            xml.append("</item>");
        }
        call.text(200, "application/rss+xml; charset=utf-8", xml.append("</channel></rss>").toString());
        return true;
    }

    private static boolean page(Call call, String lang, String id) throws IOException {
        Seed seed = ReplacementServer.seed();
        JsonObject o = seed.object(id);
        if (o == null) {
            call.error(404, "no object " + id);
            return true;
        }
        String title = DownloadHandler.esc(seed.text(o.get("title"), lang));
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html lang=\"").append(lang).append("\"><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body>\n<h1>").append(title).append("</h1>\n<p>")
                .append(DownloadHandler.esc(seed.text(o.get("shortText"), lang))).append("</p>\n");
        JsonArray images = o.has("images") ? o.getAsJsonArray("images") : new JsonArray();
        if (images.size() > 0) {
            h.append("<img src=\"https://img.trailstatic.example/img/400/300/fit/")
                    .append(images.get(0).getAsJsonObject().get("id").getAsString()).append("/t\"/>\n");
        }
        call.text(200, "text/html; charset=utf-8", h.append("</body></html>\n").toString());
        return true;
    }

    private static boolean home(Call call) throws IOException {
        if (call.path().equals("/touren.pdf")) {
            call.bytes(200, "application/pdf", DownloadHandler.toursPdf(ReplacementServer.seed().defaultLanguage()));
            return true;
        }
        if (!call.path().equals("/")) {
            call.error(404, "no page " + call.path());
            return true;
        }
        Seed seed = ReplacementServer.seed();
        String lang = seed.defaultLanguage();
        List<JsonObject> objects = new ArrayList<>();
        for (JsonObject o : seed.objects()) {
            objects.add(o);
        }
        objects.sort(Comparator.comparing(RssHandler::lastModified).reversed());
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html lang=\"").append(lang)
                .append("\"><head><meta charset=\"utf-8\"><title>Emsland</title></head><body>\n<h1>Emsland</h1>\n<ul>\n");
        for (JsonObject o : objects) {
            h.append("<li><a href=\"https://").append(MediaHandler.HOST).append('/').append(lang).append("/r/")
                    .append(o.get("id").getAsString()).append("/\">").append(DownloadHandler.esc(seed.text(o.get("title"), lang)))
                    .append("</a></li>\n");
        }
        h.append("<li><a href=\"https://").append(REGION_HOST).append("/touren.pdf\">Touren im Emsland (PDF)</a></li>\n");
        call.text(200, "text/html; charset=utf-8", h.append("</ul>\n</body></html>\n").toString());
        return true;
    }

    private static String lastModified(JsonObject o) {
        return o.getAsJsonObject("meta").getAsJsonObject("date").get("lastModified").getAsString();
    }
}
