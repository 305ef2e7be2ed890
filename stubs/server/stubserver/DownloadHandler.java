/*
 * Replacement server (test stand-in; see ReplacementServer): the tour downloads and the terms page.
 *  - www.trailportal.example/download.tour.gpx?i=ID[&exportWaypoints=true]: GPX 1.1 of a seed or community tour
 *    (metadata, the track from its geometry with elevations, and with exportWaypoints its start and its POIs as
 *    waypoints);
 *  - www.trailportal.example/itextpdf2/generatePdf?requestType=result&ids=ID[,ID]&layout=tour|pocketTour
 *    &scale=s25k|s50k|s100k|s250k|s500k&blocks=hardfacts,map,mapDetail,detail,comments,pois,pics,legend,pocket,
 *    foldingInstruction&workplace=PID&language=de|en&fallback=true|false&maptype=summer: a PDF written by hand
 *    (PDF 1.4, the standard Helvetica fonts, WinAnsi text), A4 for "tour", A6 pages for "pocketTour", holding the
 *    blocks asked for in their order: facts, the tour's line drawn to fit (map) or at the asked scale (mapDetail),
 *    texts, comments, POIs, picture frames, legend, the pocket summary and the folding instruction;
 *  - www.terms.example/mobile/{de|en}/agb.html: the terms of use page (HTML) the PDF service asks to accept.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DownloadHandler implements Handler {

    @Override
    public boolean handle(Call call) throws IOException {
        String host = call.host();
        String path = call.path();
        if (host.equals("www.trailportal.example") && path.equals("/download.tour.gpx")) {
            gpx(call);
            return true;
        }
        if (host.equals("www.trailportal.example") && path.equals("/itextpdf2/generatePdf")) {
            pdf(call);
            return true;
        }
        if (host.equals("www.terms.example") && path.matches("/mobile/[a-z]{2}/agb\\.html")) {
            terms(call, path.substring("/mobile/".length(), "/mobile/".length() + 2));
            return true;
        }
        return false;
    }

    /** A seed tour, else a tour someone saved in the community; null if neither. */
    static JsonObject tour(String id) {
        JsonObject o = ReplacementServer.seed().object(id);
        if (o == null) {
            o = CommunityStore.get().object(id);
        }
        return o != null && o.has("geometry") ? o : null;
    }

    // ------------------------------------------------------------------ GPX

    private static void gpx(Call call) throws IOException {
        String id = call.param("i");
        JsonObject o = id != null ? tour(id) : null;
        if (o == null) {
            call.error(404, "no tour " + id);
            return;
        }
        Seed seed = ReplacementServer.seed();
        String lang = call.lang();
        String title = seed.text(o.get("title"), lang);
        StringBuilder x = new StringBuilder();
        x.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        x.append("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"trailportal\">\n");
        x.append(" <metadata>\n  <name>").append(esc(title)).append("</name>\n");
        String shortText = seed.text(o.get("shortText"), lang);
        if (shortText != null) {
            x.append("  <desc>").append(esc(shortText)).append("</desc>\n");
        }
        x.append("  <link href=\"https://www.trailportal.example/tour/").append(esc(id)).append("\"/>\n");
        x.append(" </metadata>\n");
        if ("true".equalsIgnoreCase(call.param("exportWaypoints"))) {
            double[] start = Seed.position(o);
            if (start != null) {
                String startName = seed.text(o.get("startingPointDescr"), lang);
                wpt(x, start[0], start[1], Double.NaN, startName != null ? startName : "Start", null);
            }
            if (o.has("pois")) {
                for (JsonElement pid : o.getAsJsonArray("pois")) {
                    JsonObject poi = seed.object(pid.getAsString());
                    double[] pos = poi != null ? Seed.position(poi) : null;
                    if (pos != null) {
                        double alt = poi.has("altitude") && poi.get("altitude").isJsonPrimitive() ? poi.get("altitude").getAsDouble() : Double.NaN;
                        wpt(x, pos[0], pos[1], alt, seed.text(poi.get("title"), lang), seed.text(poi.get("shortText"), lang));
                    }
                }
            }
        }
        x.append(" <trk>\n  <name>").append(esc(title)).append("</name>\n  <trkseg>\n");
        for (String p : o.get("geometry").getAsString().trim().split("\\s+")) {
            String[] c = p.split(",");
            if (c.length < 2) {
                continue;
            }
            x.append("   <trkpt lat=\"").append(c[1]).append("\" lon=\"").append(c[0]).append("\">");
            if (c.length > 2) {
                x.append("<ele>").append(c[2]).append("</ele>");
            }
            x.append("</trkpt>\n");
        }
        x.append("  </trkseg>\n </trk>\n</gpx>\n");
        call.setHeader("Content-Disposition", "attachment; filename=\"" + id + ".gpx\"");
        call.text(200, "application/gpx+xml; charset=utf-8", x.toString());
    }

    private static void wpt(StringBuilder x, double lat, double lon, double alt, String name, String desc) {
        x.append(" <wpt lat=\"").append(String.format(Locale.US, "%.6f", lat)).append("\" lon=\"")
                .append(String.format(Locale.US, "%.6f", lon)).append("\">");
        if (!Double.isNaN(alt)) {
            x.append("<ele>").append(String.format(Locale.US, "%.1f", alt)).append("</ele>");
        }
        x.append("<name>").append(esc(name)).append("</name>");
        if (desc != null) {
            x.append("<desc>").append(esc(desc)).append("</desc>");
        }
        x.append("</wpt>\n");
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ terms

    private static void terms(Call call, String lang) throws IOException {
        boolean de = lang.equals("de");
        String[][] sections = de ? new String[][] {
            {"Geltungsbereich", "Diese Bedingungen gelten für die Nutzung der Touren, Karten und PDF-Dateien dieser App."},
            {"Nutzung der Inhalte", "Die heruntergeladenen Dateien sind nur für den privaten Gebrauch bestimmt. Eine Weitergabe oder Veröffentlichung ist nicht gestattet."},
            {"Haftung", "Touren und Wegbeschreibungen werden ohne Gewähr bereitgestellt. Jede Tour erfolgt auf eigene Verantwortung; Wege können sich ändern."},
            {"Kartendaten", "Die Karten enthalten Daten Dritter, deren Rechte bei den jeweiligen Anbietern liegen."}}
            : new String[][] {
            {"Scope", "These terms apply to the use of the tours, maps and PDF files of this app."},
            {"Use of content", "Downloaded files are for private use only. Passing them on or publishing them is not permitted."},
            {"Liability", "Tours and directions are provided without warranty. Every tour is at your own risk; paths may change."},
            {"Map data", "The maps contain third-party data whose rights remain with their providers."}};
        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html>\n<html lang=\"").append(lang).append("\"><head><meta charset=\"utf-8\"><title>")
                .append(de ? "Allgemeine Geschäftsbedingungen" : "Terms of use").append("</title></head><body>\n<h1>")
                .append(de ? "Allgemeine Geschäftsbedingungen" : "Terms of use").append("</h1>\n");
        int n = 1;
        for (String[] s : sections) {
            h.append("<h2>").append(n++).append(". ").append(esc(s[0])).append("</h2>\n<p>").append(esc(s[1])).append("</p>\n");
        }
        h.append("</body></html>\n");
        call.text(200, "text/html; charset=utf-8", h.toString());
    }

    // ------------------------------------------------------------------ PDF

    private static void pdf(Call call) throws IOException {
        String workplace = call.param("workplace");
        if (workplace != null && !ReplacementServer.seed().isProject(workplace)) {
            call.error(403, "unknown workplace " + workplace);
            return;
        }
        String ids = call.param("ids");
        List<JsonObject> tours = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                JsonObject o = tour(id.trim());
                if (o == null) {
                    call.error(404, "no tour " + id);
                    return;
                }
                tours.add(o);
            }
        }
        if (tours.isEmpty()) {
            call.error(400, "no ids");
            return;
        }
        String lang = call.param("language", ReplacementServer.seed().defaultLanguage());
        lang = lang.length() >= 2 ? lang.substring(0, 2).toLowerCase(Locale.ROOT) : lang;
        boolean fallback = !"false".equalsIgnoreCase(call.param("fallback"));
        boolean pocket = "pocketTour".equals(call.param("layout"));
        String scale = call.param("scale", "s25k");
        String blocks = call.param("blocks", pocket ? "pocket,foldingInstruction" : "hardfacts,map,detail");
        Pdf pdf = pocket ? new Pdf(298, 420, 22) : new Pdf(595, 842, 50);
        for (JsonObject o : tours) {
            new TourPages(pdf, o, lang, fallback, scale).write(blocks.split(","));
        }
        String firstTitle = ReplacementServer.seed().text(tours.get(0).get("title"), lang);
        byte[] bytes = pdf.toBytes(firstTitle);
        call.setHeader("Content-Disposition", "attachment; filename=\"" + tours.get(0).get("id").getAsString() + ".pdf\"");
        call.bytes(200, "application/pdf", bytes);
    }

    /** The seed's tours in one A4 PDF with generatePdf's default blocks: the PDF the region's page (RssHandler) links. */
    static byte[] toursPdf(String lang) {
        Pdf pdf = new Pdf(595, 842, 50);
        for (JsonObject o : ReplacementServer.seed().objects()) {
            if ("tour".equals(o.get("frontendtype").getAsString())) {
                new TourPages(pdf, o, lang, true, "s25k").write("hardfacts,map,detail".split(","));
            }
        }
        return pdf.toBytes("Emsland");
    }

    /** One tour's blocks, laid out onto the PDF's pages. */
    private static final class TourPages {
        final Pdf pdf;
        final JsonObject o;
        final String lang;
        final boolean fallback;
        final String scale;
        final Seed seed = ReplacementServer.seed();
        final boolean de;

        TourPages(Pdf pdf, JsonObject o, String lang, boolean fallback, String scale) {
            this.pdf = pdf;
            this.o = o;
            this.lang = lang;
            this.fallback = fallback;
            this.scale = scale;
            this.de = lang.equals("de");
        }

        String text(String key) {
            return text(o.get(key));
        }

        String text(JsonElement value) {
            JsonElement l = seed.localize(value, lang, fallback);
            return l != null && l.isJsonPrimitive() ? l.getAsString() : null;
        }

        void write(String[] blocks) {
            pdf.newPage();
            String title = text("title");
            pdf.heading(title != null ? title : o.get("id").getAsString(), 1.6f);
            for (String b : blocks) {
                switch (b.trim()) {
                    case "hardfacts":
                        facts();
                        break;
                    case "map":
                        map(false);
                        break;
                    case "mapDetail":
                        map(true);
                        break;
                    case "detail":
                        details();
                        break;
                    case "comments":
                        comments();
                        break;
                    case "pois":
                        pois();
                        break;
                    case "pics":
                        pictures();
                        break;
                    case "legend":
                        legend();
                        break;
                    case "pocket":
                        facts();
                        map(false);
                        section(de ? "Wegbeschreibung" : "Directions", text("directions"));
                        break;
                    case "foldingInstruction":
                        folding();
                        break;
                    default:
                        break;
                }
            }
        }

        void facts() {
            pdf.heading(de ? "Eckdaten" : "Key facts", 1.2f);
            if (o.has("length")) {
                pdf.line(String.format(Locale.US, "%s: %.1f km", de ? "Strecke" : "Distance", o.get("length").getAsDouble() / 1000));
            }
            if (o.has("time") && o.getAsJsonObject("time").has("min")) {
                int min = o.getAsJsonObject("time").get("min").getAsInt();
                pdf.line(String.format(Locale.US, "%s: %d:%02d h", de ? "Dauer" : "Duration", min / 60, min % 60));
            }
            if (o.has("elevation")) {
                JsonObject e = o.getAsJsonObject("elevation");
                if (e.has("ascent")) {
                    pdf.line((de ? "Aufstieg: " : "Ascent: ") + e.get("ascent").getAsInt() + " m");
                }
                if (e.has("descent")) {
                    pdf.line((de ? "Abstieg: " : "Descent: ") + e.get("descent").getAsInt() + " m");
                }
                if (e.has("minAltitude") && e.has("maxAltitude")) {
                    pdf.line(String.format(Locale.US, "%s: %.0f - %.0f m", de ? "Höhenlage" : "Altitude",
                            e.get("minAltitude").getAsDouble(), e.get("maxAltitude").getAsDouble()));
                }
            }
            if (o.has("difficulties")) {
                for (JsonElement d : o.getAsJsonObject("difficulties").getAsJsonArray("difficulties")) {
                    pdf.line((de ? "Schwierigkeit: " : "Difficulty: ") + d.getAsJsonObject().get("value").getAsString());
                }
            }
            String category = o.has("category") ? o.get("category").getAsString() : null;
            JsonObject c = category != null ? seed.category(category) : null;
            if (c != null) {
                String name = text(c.has("title") ? c.get("title") : c.get("name"));
                if (name != null) {
                    pdf.line((de ? "Kategorie: " : "Category: ") + name);
                }
            }
            pdf.gap();
        }

        void map(boolean detail) {
            List<double[]> pts = Seed.points(o.get("geometry").getAsString());
            if (pts.isEmpty()) {
                return;
            }
            double denominator = scaleDenominator(scale);
            if (detail) {
                pdf.newPage();
                pdf.heading((de ? "Detailkarte " : "Detail map ") + scaleName(denominator), 1.2f);
            } else {
                pdf.heading(de ? "Übersichtskarte" : "Overview map", 1.2f);
            }
            double boxW = pdf.width - 2 * pdf.margin;
            double boxH = detail ? pdf.y - pdf.margin : Math.min(boxW * 0.7, pdf.y - pdf.margin);
            if (boxH < 60) {
                pdf.newPage();
                boxH = detail ? pdf.y - pdf.margin : Math.min(boxW * 0.7, pdf.y - pdf.margin);
            }
            double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
            for (double[] p : pts) {
                minLat = Math.min(minLat, p[0]);
                maxLat = Math.max(maxLat, p[0]);
                minLon = Math.min(minLon, p[1]);
                maxLon = Math.max(maxLon, p[1]);
            }
            double cLat = (minLat + maxLat) / 2;
            double cLon = (minLon + maxLon) / 2;
            double mPerDegLat = 111320;
            double mPerDegLon = 111320 * Math.cos(Math.toRadians(cLat));
            // points (1/72 inch) per metre on the ground
            double ptPerMetre;
            if (detail) {
                ptPerMetre = 72 / 0.0254 / denominator;
            } else {
                double wM = Math.max((maxLon - minLon) * mPerDegLon, 100) * 1.15;
                double hM = Math.max((maxLat - minLat) * mPerDegLat, 100) * 1.15;
                ptPerMetre = Math.min(boxW / wM, boxH / hM);
            }
            double left = pdf.margin;
            double bottom = pdf.y - boxH;
            double cx = left + boxW / 2;
            double cy = bottom + boxH / 2;
            StringBuilder g = new StringBuilder();
            g.append("q 0.91 0.94 0.86 rg ").append(n(left)).append(' ').append(n(bottom)).append(' ').append(n(boxW)).append(' ')
                    .append(n(boxH)).append(" re f Q\n");
            g.append("q ").append(n(left)).append(' ').append(n(bottom)).append(' ').append(n(boxW)).append(' ').append(n(boxH))
                    .append(" re W n 0.84 0.23 0.10 RG 2 w 1 J 1 j\n");
            for (int i = 0; i < pts.size(); i++) {
                double x = cx + (pts.get(i)[1] - cLon) * mPerDegLon * ptPerMetre;
                double y = cy + (pts.get(i)[0] - cLat) * mPerDegLat * ptPerMetre;
                g.append(n(x)).append(' ').append(n(y)).append(i == 0 ? " m\n" : " l\n");
            }
            g.append("S\n");
            double sx = cx + (pts.get(0)[1] - cLon) * mPerDegLon * ptPerMetre;
            double sy = cy + (pts.get(0)[0] - cLat) * mPerDegLat * ptPerMetre;
            g.append("0.10 0.45 0.20 rg ").append(n(sx - 4)).append(' ').append(n(sy - 4)).append(" 8 8 re f Q\n");
            g.append("0 0 0 RG 0.5 w ").append(n(left)).append(' ').append(n(bottom)).append(' ').append(n(boxW)).append(' ')
                    .append(n(boxH)).append(" re S\n");
            pdf.raw(g.toString());
            pdf.y = bottom - 4;
            // the scale bar's length on the ground, rounded
            double barM = niceLength(boxW / 4 / ptPerMetre);
            pdf.line((de ? "Maßstab " : "Scale ") + (detail ? scaleName(denominator) + ", " : "")
                    + (barM >= 1000 ? String.format(Locale.US, "%.0f km", barM / 1000) : String.format(Locale.US, "%.0f m", barM))
                    + " = " + String.format(Locale.US, "%.0f mm", barM * ptPerMetre * 25.4 / 72));
            pdf.gap();
        }

        void details() {
            section(de ? "Beschreibung" : "Description", text("shortText"));
            section(null, text("longText"));
            section(de ? "Wegbeschreibung" : "Directions", text("directions"));
            section(de ? "Start" : "Start", text("startingPointDescr"));
            section(de ? "Ziel" : "Destination", text("destination"));
            section(de ? "Anreise" : "Getting there", text("gettingThere"));
            section(de ? "Parken" : "Parking", text("parking"));
            section(de ? "Öffentliche Verkehrsmittel" : "Public transport", text("publicTransit"));
            section(de ? "Ausrüstung" : "Equipment", text("equipment"));
            section(de ? "Tipp" : "Tip", text("tip"));
            section(de ? "Sicherheitshinweise" : "Safety guidelines", text("safetyGuidelines"));
        }

        void comments() {
            if (!o.has("comments") || o.getAsJsonArray("comments").size() == 0) {
                return;
            }
            pdf.heading(de ? "Kommentare" : "Comments", 1.2f);
            for (JsonElement e : o.getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject();
                String author = c.has("meta") && c.getAsJsonObject("meta").has("author") ? c.getAsJsonObject("meta").get("author").getAsString() : "";
                String stars = c.has("assessment") ? " (" + c.get("assessment").getAsInt() + "/5)" : "";
                pdf.bold(nz(text(c.get("title"))) + stars + (author.isEmpty() ? "" : " - " + author));
                pdf.paragraph(nz(text(c.get("description"))));
            }
            pdf.gap();
        }

        void pois() {
            if (!o.has("pois") || o.getAsJsonArray("pois").size() == 0) {
                return;
            }
            pdf.heading(de ? "Sehenswertes unterwegs" : "Along the way", 1.2f);
            for (JsonElement e : o.getAsJsonArray("pois")) {
                JsonObject poi = seed.object(e.getAsString());
                if (poi != null) {
                    pdf.bold(nz(text(poi.get("title"))));
                    String s = text(poi.get("shortText"));
                    if (s != null) {
                        pdf.paragraph(s);
                    }
                }
            }
            pdf.gap();
        }

        void pictures() {
            if (!o.has("images") || o.getAsJsonArray("images").size() == 0) {
                return;
            }
            pdf.heading(de ? "Bilder" : "Pictures", 1.2f);
            for (JsonElement e : o.getAsJsonArray("images")) {
                JsonObject img = e.getAsJsonObject();
                double w = 160;
                double h = 120;
                pdf.need(h + 30);
                java.awt.Color c = ImageHandler.colourFor(img.get("id").getAsString());
                pdf.raw(String.format(Locale.US, "q %.3f %.3f %.3f rg %s %s %s %s re f Q\n", c.getRed() / 255.0, c.getGreen() / 255.0,
                        c.getBlue() / 255.0, n(pdf.margin), n(pdf.y - h), n(w), n(h)));
                pdf.y -= h + 4;
                String author = img.has("meta") && img.getAsJsonObject("meta").has("author") ? " (" + img.getAsJsonObject("meta").get("author").getAsString() + ")" : "";
                pdf.line(nz(text(img.get("title"))) + author);
            }
            pdf.gap();
        }

        void legend() {
            pdf.heading(de ? "Legende" : "Legend", 1.2f);
            pdf.need(40);
            double x = pdf.margin;
            double y = pdf.y - 8;
            pdf.raw("q 0.84 0.23 0.10 RG 2 w " + n(x) + " " + n(y) + " m " + n(x + 30) + " " + n(y) + " l S Q\n");
            pdf.text(x + 40, y - 3, "F1", pdf.fontSize, de ? "Tourverlauf" : "Tour route");
            y -= 16;
            pdf.raw("q 0.10 0.45 0.20 rg " + n(x + 11) + " " + n(y - 4) + " 8 8 re f Q\n");
            pdf.text(x + 40, y - 3, "F1", pdf.fontSize, de ? "Startpunkt" : "Starting point");
            pdf.y = y - 14;
            pdf.gap();
        }

        void folding() {
            pdf.newPage();
            pdf.heading(de ? "Faltanleitung" : "Folding instructions", 1.2f);
            pdf.paragraph(de ? "1. Blatt entlang der senkrechten Linie falten. 2. Entlang der waagrechten Linie falten, "
                    + "so dass die Karte außen liegt. 3. Die Tour im Taschenformat mitnehmen."
                    : "1. Fold the sheet along the vertical line. 2. Fold along the horizontal line so that the map faces "
                    + "outwards. 3. Take the tour along in pocket size.");
            double midX = pdf.width / 2;
            double midY = pdf.y / 2;
            pdf.raw("q [4 3] 0 d 0.5 w " + n(midX) + " " + n(pdf.margin) + " m " + n(midX) + " " + n(pdf.y - 10) + " l S "
                    + n(pdf.margin) + " " + n(midY) + " m " + n(pdf.width - pdf.margin) + " " + n(midY) + " l S Q\n");
            pdf.y = pdf.margin;
        }

        void section(String heading, String body) {
            if (body == null || body.isEmpty()) {
                return;
            }
            if (heading != null) {
                pdf.bold(heading);
            }
            pdf.paragraph(body);
            pdf.gap();
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static double scaleDenominator(String code) {
        switch (code) {
            case "s50k":
                return 50000;
            case "s100k":
                return 100000;
            case "s250k":
                return 250000;
            case "s500k":
                return 500000;
            default:
                return 25000;
        }
    }

    static String scaleName(double denominator) {
        return String.format(Locale.US, "1 : %,d", (long) denominator).replace(',', ' ');
    }

    static double niceLength(double metres) {
        double p = Math.pow(10, Math.floor(Math.log10(Math.max(metres, 1))));
        for (double f : new double[] {5, 2, 1}) {
            if (f * p <= metres) {
                return f * p;
            }
        }
        return p;
    }

    static String n(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** A hand-written PDF: pages with content streams in Helvetica (F1) and Helvetica-Bold (F2). */
    static final class Pdf {
        final double width;
        final double height;
        final double margin;
        final double fontSize;
        final List<StringBuilder> pages = new ArrayList<>();
        double y;

        Pdf(double width, double height, double margin) {
            this.width = width;
            this.height = height;
            this.margin = margin;
            this.fontSize = width < 400 ? 8 : 10.5;
        }

        void newPage() {
            pages.add(new StringBuilder());
            y = height - margin;
        }

        void need(double space) {
            if (pages.isEmpty() || y - space < margin) {
                newPage();
            }
        }

        void raw(String ops) {
            if (pages.isEmpty()) {
                newPage();
            }
            pages.get(pages.size() - 1).append(ops);
        }

        void text(double x, double baseline, String font, double size, String s) {
            raw("BT /" + font + " " + n(size) + " Tf " + n(x) + " " + n(baseline) + " Td (" + escape(s) + ") Tj ET\n");
        }

        void heading(String s, float factor) {
            wrap(s, "F2", fontSize * factor);
            y -= fontSize * 0.3;
        }

        void bold(String s) {
            wrap(s, "F2", fontSize);
        }

        void line(String s) {
            wrap(s, "F1", fontSize);
        }

        void paragraph(String s) {
            wrap(s, "F1", fontSize);
        }

        void gap() {
            y -= fontSize * 0.8;
        }

        /** Breaks the text into lines that fit the page width (Helvetica averages about half an em per letter). */
        void wrap(String s, String font, double size) {
            double lineHeight = size * 1.3;
            int perLine = Math.max(10, (int) ((width - 2 * margin) / (size * (font.equals("F2") ? 0.56 : 0.5))));
            StringBuilder current = new StringBuilder();
            for (String word : s.split("\\s+")) {
                if (current.length() > 0 && current.length() + 1 + word.length() > perLine) {
                    need(lineHeight);
                    y -= size;
                    text(margin, y, font, size, current.toString());
                    y -= lineHeight - size;
                    current.setLength(0);
                }
                if (current.length() > 0) {
                    current.append(' ');
                }
                current.append(word);
            }
            if (current.length() > 0) {
                need(lineHeight);
                y -= size;
                text(margin, y, font, size, current.toString());
                y -= lineHeight - size;
            }
        }

        /** A PDF string literal's inside in WinAnsiEncoding, written with octal escapes beyond ASCII. */
        static String escape(String s) {
            StringBuilder out = new StringBuilder();
            for (char c : s.toCharArray()) {
                int code = winAnsi(c);
                if (code == '(' || code == ')' || code == '\\') {
                    out.append('\\').append((char) code);
                } else if (code >= 32 && code < 127) {
                    out.append((char) code);
                } else {
                    out.append('\\').append(String.format("%03o", code));
                }
            }
            return out.toString();
        }

        static int winAnsi(char c) {
            if (c >= 32 && c < 127 || c >= 0xA0 && c <= 0xFF) {
                return c;
            }
            switch (c) {
                case '\u20AC': return 0x80;
                case '\u201A': return 0x82;
                case '\u201E': return 0x84;
                case '\u2026': return 0x85;
                case '\u2018': return 0x91;
                case '\u2019': return 0x92;
                case '\u201C': return 0x93;
                case '\u201D': return 0x94;
                case '\u2022': return 0x95;
                case '\u2013': return 0x96;
                case '\u2014': return 0x97;
                default: return '?';
            }
        }

        byte[] toBytes(String title) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<>();
            int pageCount = pages.size();
            // objects: 1 catalog, 2 pages, 3 F1, 4 F2, 5 info, then per page: page, content
            List<String> objects = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pageCount; i++) {
                kids.append(6 + 2 * i).append(" 0 R ");
            }
            objects.add("<< /Type /Catalog /Pages 2 0 R >>");
            objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pageCount + " >>");
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
            objects.add("<< /Title (" + escape(title == null ? "" : title) + ") /Producer (replacement server) >>");
            for (int i = 0; i < pageCount; i++) {
                objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + n(width) + " " + n(height) + "] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
                        + (7 + 2 * i) + " 0 R >>");
                byte[] content = pages.get(i).toString().getBytes(StandardCharsets.ISO_8859_1);
                objects.add("<< /Length " + content.length + " >>\nstream\n" + pages.get(i) + "endstream");
            }
            write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
            for (int i = 0; i < objects.size(); i++) {
                offsets.add(out.size());
                write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
            }
            int xref = out.size();
            StringBuilder x = new StringBuilder();
            x.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
            for (int off : offsets) {
                x.append(String.format("%010d 00000 n \n", off));
            }
            x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info 5 0 R >>\nstartxref\n").append(xref)
                    .append("\n%%EOF\n");
            write(out, x.toString());
            return out.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String s) {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            out.write(b, 0, b.length);
        }
    }
}
