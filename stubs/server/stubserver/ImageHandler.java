/*
 * Replacement server (test stand-in; see ReplacementServer): images. Plain PNGs drawn with java.awt:
 *  - img[testing].trailstatic.example/img/{w}/{h}/{fit}/{id}/t: an image uploaded to the community (CommunityStore)
 *    scaled to cover the asked size, any other id one solid colour, at the asked size (an empty width or height
 *    follows the other at the upload's ratio, else 4:3; both empty give 400x300);
 *  - res[testing].trailstatic.example/icons/.../{name}.png: a filled circle, one colour per icon name;
 *  - /api/<pid>/staticmap/{id}?size=small|medium|large (from PlatformApiHandler): the object's line or point
 *    drawn in its bounding box.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

public final class ImageHandler implements Handler {

    private static final int MAX_SIZE = 2048;

    @Override
    public boolean handle(Call call) throws IOException {
        String host = call.host();
        String[] parts = call.path().split("/", -1);
        if (host.equals("img.trailstatic.example") || host.equals("imgtesting.trailstatic.example")) {
            // "", "img", w, h, fit, id, "t"; an id that is itself a URL spans several parts
            String id = parts.length >= 7 ? String.join("/", java.util.Arrays.copyOfRange(parts, 5, parts.length - 1)) : "";
            if (parts.length >= 7 && parts[1].equals("img") && parts[parts.length - 1].equals("t") && !id.isEmpty()) {
                byte[] kept = CommunityStore.get().image(id);
                BufferedImage upload = kept != null ? ImageIO.read(new ByteArrayInputStream(kept)) : null;
                int w = parse(parts[2]);
                int h = parse(parts[3]);
                if (w <= 0 && h <= 0) {
                    w = 400;
                    h = 300;
                } else if (w <= 0) {
                    w = upload != null ? h * upload.getWidth() / upload.getHeight() : h * 4 / 3;
                } else if (h <= 0) {
                    h = upload != null ? w * upload.getHeight() / upload.getWidth() : w * 3 / 4;
                }
                w = Math.min(w, MAX_SIZE);
                h = Math.min(h, MAX_SIZE);
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                if (upload != null) {
                    double scale = Math.max((double) w / upload.getWidth(), (double) h / upload.getHeight());
                    int sw = (int) Math.round(upload.getWidth() * scale);
                    int sh = (int) Math.round(upload.getHeight() * scale);
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(upload, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
                } else {
                    g.setColor(colourFor(id));
                    g.fillRect(0, 0, w, h);
                }
                g.dispose();
                png(call, img);
            } else {
                call.error(404, "no image at " + call.path());
            }
            return true;
        }
        if (host.equals("res.trailstatic.example") || host.equals("restesting.trailstatic.example")) {
            String file = parts[parts.length - 1];
            if (parts.length > 2 && parts[1].equals("icons") && file.endsWith(".png")) {
                String name = file.substring(0, file.indexOf('.'));
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(colourFor(name));
                g.fillOval(2, 2, 44, 44);
                g.setColor(Color.WHITE);
                g.setStroke(new BasicStroke(3));
                g.drawOval(3, 3, 42, 42);
                g.dispose();
                png(call, img);
            } else {
                call.error(404, "no icon at " + call.path());
            }
            return true;
        }
        return false;
    }

    /** The static map of a seed object. */
    static void staticMap(Call call, String id) throws IOException {
        JsonObject o = ReplacementServer.seed().object(id);
        if (o == null) {
            call.error(404, "no object " + id);
            return;
        }
        String size = call.param("size", "medium");
        int w = size.equals("small") ? 200 : size.equals("large") ? 800 : 400;
        int h = w * 3 / 4;
        List<double[]> pts = Seed.points(o.has("geometry") ? o.get("geometry").getAsString() : null);
        double[] pos = Seed.position(o);
        if (pts.isEmpty() && pos != null) {
            pts.add(pos);
        }
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (double[] p : pts) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLon = Math.min(minLon, p[1]);
            maxLon = Math.max(maxLon, p[1]);
        }
        // At least about 1 km around a point; the same scale on both axes (longitude shrunk by cos(lat)).
        double cos = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        double spanLat = Math.max(maxLat - minLat, 0.01) * 1.2;
        double spanLon = Math.max(maxLon - minLon, 0.01 / cos) * 1.2;
        double scale = Math.min(w / (spanLon * cos), h / spanLat);
        double cLat = (minLat + maxLat) / 2;
        double cLon = (minLon + maxLon) / 2;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xE8F0DC));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xC9D8B6));
        for (int x = 0; x < w; x += 50) {
            g.drawLine(x, 0, x, h);
        }
        for (int y = 0; y < h; y += 50) {
            g.drawLine(0, y, w, y);
        }
        int[] xs = new int[pts.size()];
        int[] ys = new int[pts.size()];
        for (int i = 0; i < pts.size(); i++) {
            xs[i] = (int) Math.round(w / 2.0 + (pts.get(i)[1] - cLon) * cos * scale);
            ys[i] = (int) Math.round(h / 2.0 - (pts.get(i)[0] - cLat) * scale);
        }
        g.setColor(new Color(0xD63A1A));
        if (pts.size() > 1) {
            g.setStroke(new BasicStroke(Math.max(2, w / 150f)));
            g.drawPolyline(xs, ys, pts.size());
        }
        if (pts.size() > 0) {
            int r = Math.max(4, w / 60);
            g.fillOval(xs[0] - r, ys[0] - r, 2 * r, 2 * r);
        }
        g.dispose();
        png(call, img);
    }

    private static int parse(String s) {
        try {
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A colour per key: the hue follows the key's hash, mid saturation and brightness. */
    static Color colourFor(String key) {
        float hue = (key.hashCode() & 0xffff) / 65536f;
        return Color.getHSBColor(hue, 0.45f, 0.8f);
    }

    private static void png(Call call, BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        call.setHeader("Cache-Control", "max-age=86400");
        call.bytes(200, "image/png", out.toByteArray());
    }
}
