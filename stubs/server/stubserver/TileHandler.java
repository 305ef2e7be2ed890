/*
 * Replacement server (test stand-in; see ReplacementServer): map tiles and tile coverage lists.
 *  - w{0-3}.maps.example and f{0-3}.maps.example /{layer path}/{z}/{x}/{y}.png?key=K: a plain 256x256 PNG, one
 *    colour per layer (overlay layers half transparent). The key must be one of the seed's keys (else 403), z
 *    must lie in the layer's zoom range and x, y in the grid (else 404). Layers with a coverage list (base maps,
 *    topo maps) have tiles only where the list covers: none outside (404), and at the coverage's edge only the
 *    covered part is filled (the rest transparent).
 *  - www.tileserver.example/portal/tilelist/{id}.jsonp: the coverage list as bare JSON (also for .jsonp, as the
 *    app's parser reads it): {"all": {"<z>": {"<y>": [[x0,x1],...]} | <related zoom>}, "transp": {...}} where
 *    "all" holds the tiles touching the area and "transp" those only partly inside it; zooms above DETAIL_ZOOM
 *    refer to DETAIL_ZOOM. The ETag is a hash of the body; If-None-Match with it (with or without W/) gives 304.
 *    Areas: ch_topo Switzerland, de_topo Germany, MirorixSummer/MirorixWinter the seed's region.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class TileHandler implements Handler {

    static final int TILE = 256;
    static final int DETAIL_ZOOM = 12;
    static final int MAX_ZOOM = 17;

    /** A layer: its zoom range, whether it is an overlay, and the coverage list it has tiles in (or null). */
    private static final class Layer {
        final int minZoom;
        final int maxZoom;
        final boolean overlay;
        final String coverage;

        Layer(int minZoom, int maxZoom, boolean overlay, String coverage) {
            this.minZoom = minZoom;
            this.maxZoom = maxZoom;
            this.overlay = overlay;
            this.coverage = coverage;
        }
    }

    private static final Map<String, Layer> LAYERS = new LinkedHashMap<>();

    static {
        LAYERS.put("map/BaseSummer", new Layer(10, 17, false, "MirorixSummer"));
        LAYERS.put("map/BaseWinter", new Layer(10, 17, false, "MirorixWinter"));
        LAYERS.put("map/OSMSummer", new Layer(1, 17, false, null));
        LAYERS.put("map/OSMWinter", new Layer(1, 17, false, null));
        LAYERS.put("ch/topo", new Layer(10, 17, true, "ch_topo"));
        LAYERS.put("osm/xOSMRad", new Layer(10, 17, true, null));
        LAYERS.put("map/xOSMPiste", new Layer(11, 17, true, null));
        LAYERS.put("map/xOSMFreeride", new Layer(11, 17, true, null));
        LAYERS.put("map/xRad", new Layer(10, 17, true, null));
        LAYERS.put("map/xRadFern", new Layer(10, 17, true, null));
        LAYERS.put("map/xMTB", new Layer(10, 17, true, null));
        LAYERS.put("map/xWandern3", new Layer(10, 17, true, null));
        LAYERS.put("map/xWandernFern", new Layer(10, 17, true, null));
        LAYERS.put("map/xReiten", new Layer(10, 17, true, null));
        LAYERS.put("map/xGradient", new Layer(11, 17, true, null));
        LAYERS.put("map/xPiste", new Layer(11, 17, true, null));
        LAYERS.put("mobile/topo", new Layer(16, 17, false, "de_topo"));
        LAYERS.put("map/xPaerke", new Layer(10, 17, true, null));
        LAYERS.put("map/xLimesweltenGebaeude", new Layer(10, 17, true, null));
        LAYERS.put("map/xLimesweltenHistorischeKarte", new Layer(15, 17, true, null));
    }

    @Override
    public boolean handle(Call call) throws IOException {
        String host = call.host();
        if (host.matches("[wf][0-3]\\.maps\\.example")) {
            tile(call);
            return true;
        }
        if (host.equals("www.tileserver.example") && call.path().startsWith("/portal/tilelist/")) {
            tileList(call);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ tiles

    private static void tile(Call call) throws IOException {
        if (!ReplacementServer.seed().isKeyAccepted(call.param("key"))) {
            call.error(403, "key not accepted");
            return;
        }
        String path = call.path();
        String[] parts = path.substring(1).split("/");
        if (parts.length < 4 || !parts[parts.length - 1].endsWith(".png")) {
            call.error(404, "no tile at " + path);
            return;
        }
        StringBuilder layerPath = new StringBuilder();
        for (int i = 0; i < parts.length - 3; i++) {
            layerPath.append(i > 0 ? "/" : "").append(parts[i]);
        }
        Layer layer = LAYERS.get(layerPath.toString());
        int z;
        int x;
        int y;
        try {
            z = Integer.parseInt(parts[parts.length - 3]);
            x = Integer.parseInt(parts[parts.length - 2]);
            String last = parts[parts.length - 1];
            y = Integer.parseInt(last.substring(0, last.length() - 4));
        } catch (NumberFormatException e) {
            call.error(404, "no tile at " + path);
            return;
        }
        if (layer == null || z < layer.minZoom || z > layer.maxZoom || x < 0 || y < 0 || x >= (1 << z) || y >= (1 << z)) {
            call.error(404, "no tile at " + path);
            return;
        }
        double[] area = layer.coverage != null ? area(layer.coverage) : null;
        // the tile's part inside the area, in tile pixels: left, top, right, bottom
        double left = 0;
        double top = 0;
        double right = TILE;
        double bottom = TILE;
        if (area != null) {
            double n = 1 << z;
            left = Math.max(0, (lonToX(area[1], n) - x) * TILE);
            right = Math.min(TILE, (lonToX(area[3], n) - x) * TILE);
            top = Math.max(0, (latToY(area[2], n) - y) * TILE);
            bottom = Math.min(TILE, (latToY(area[0], n) - y) * TILE);
            if (right <= left || bottom <= top) {
                call.error(404, "tile outside the layer's coverage");
                return;
            }
        }
        Color c = ImageHandler.colourFor(layerPath.toString());
        BufferedImage img = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), layer.overlay ? 96 : 255));
        g.fillRect((int) Math.floor(left), (int) Math.floor(top), (int) Math.ceil(right - Math.floor(left)),
                (int) Math.ceil(bottom - Math.floor(top)));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        call.setHeader("Cache-Control", "max-age=86400");
        call.bytes(200, "image/png", out.toByteArray());
    }

    static double lonToX(double lon, double n) {
        return (lon + 180.0) / 360.0 * n;
    }

    static double latToY(double lat, double n) {
        double r = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n;
    }

    // ------------------------------------------------------------------ tile lists

    /** The area of a coverage list as {south, west, north, east}, or null for an unknown id. */
    static double[] area(String id) {
        switch (id) {
            case "ch_topo":
                return new double[] {45.82, 5.96, 47.81, 10.49};
            case "de_topo":
                return new double[] {47.27, 5.87, 55.06, 15.04};
            case "MirorixSummer":
            case "MirorixWinter":
                return seedArea();
            default:
                return null;
        }
    }

    /** The box around every seed object, with 0.1 degree to spare. */
    private static double[] seedArea() {
        double s = 90;
        double w = 180;
        double n = -90;
        double e = -180;
        for (JsonObject o : ReplacementServer.seed().objects()) {
            java.util.List<double[]> pts = Seed.points(o.has("geometry") ? o.get("geometry").getAsString() : null);
            double[] pos = Seed.position(o);
            if (pos != null) {
                pts.add(pos);
            }
            for (double[] p : pts) {
                s = Math.min(s, p[0]);
                n = Math.max(n, p[0]);
                w = Math.min(w, p[1]);
                e = Math.max(e, p[1]);
            }
        }
        return new double[] {s - 0.1, w - 0.1, n + 0.1, e + 0.1};
    }

    private static void tileList(Call call) throws IOException {
        String name = call.path().substring("/portal/tilelist/".length());
        String id = name.endsWith(".jsonp") ? name.substring(0, name.length() - 6)
                : name.endsWith(".json") ? name.substring(0, name.length() - 5) : name;
        double[] area = area(id);
        if (area == null) {
            call.error(404, "no tile list " + id);
            return;
        }
        JsonObject all = new JsonObject();
        JsonObject transp = new JsonObject();
        for (int z = 1; z <= DETAIL_ZOOM; z++) {
            double n = 1 << z;
            double x0 = lonToX(area[1], n);
            double x1 = lonToX(area[3], n);
            double y0 = latToY(area[2], n);
            double y1 = latToY(area[0], n);
            JsonObject rowsAll = new JsonObject();
            JsonObject rowsTransp = new JsonObject();
            for (int y = (int) Math.floor(y0); y <= (int) Math.ceil(y1) - 1; y++) {
                int first = (int) Math.floor(x0);
                int last = (int) Math.ceil(x1) - 1;
                rowsAll.add(String.valueOf(y), ranges(first, last));
                // a tile is partly inside when the area's border runs through it
                boolean edgeRow = y < y0 || y + 1 > y1;
                JsonArray edge = new JsonArray();
                if (edgeRow) {
                    edge.add(pair(first, last));
                } else if (first < x0 || (first == last && last + 1 > x1)) {
                    edge.add(pair(first, first));
                    if (first != last && last + 1 > x1) {
                        edge.add(pair(last, last));
                    }
                } else if (last + 1 > x1) {
                    edge.add(pair(last, last));
                }
                if (edge.size() > 0) {
                    rowsTransp.add(String.valueOf(y), edge);
                }
            }
            all.add(String.valueOf(z), rowsAll);
            transp.add(String.valueOf(z), rowsTransp);
        }
        for (int z = DETAIL_ZOOM + 1; z <= MAX_ZOOM; z++) {
            all.addProperty(String.valueOf(z), DETAIL_ZOOM);
            transp.addProperty(String.valueOf(z), DETAIL_ZOOM);
        }
        JsonObject body = new JsonObject();
        body.add("all", all);
        body.add("transp", transp);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + hash(bytes) + "\"";
        String asked = call.header("If-None-Match");
        if (asked != null && (asked.equals(etag) || asked.equals("W/" + etag))) {
            call.setHeader("ETag", "W/" + etag);
            call.bytes(304, "application/json; charset=utf-8", new byte[0]);
            return;
        }
        call.setHeader("ETag", "W/" + etag);
        call.bytes(200, "application/json; charset=utf-8", bytes);
    }

    private static JsonArray ranges(int first, int last) {
        JsonArray a = new JsonArray();
        a.add(pair(first, last));
        return a;
    }

    private static JsonArray pair(int a, int b) {
        JsonArray p = new JsonArray();
        p.add(a);
        p.add(b);
        return p;
    }

    private static String hash(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", d[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
