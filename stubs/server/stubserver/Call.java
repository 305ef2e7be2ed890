/*
 * Replacement server (test stand-in for the servers the app names; see ReplacementServer): one request and its
 * answer. Wraps the JDK HttpExchange: host without port, method, decoded path, query parameters, body, and
 * helpers that send JSON, text or bytes.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Call {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpExchange exchange;
    private final String host;
    private final String path;
    private final Map<String, String> query = new LinkedHashMap<>();
    private byte[] body;
    private boolean answered;

    Call(HttpExchange exchange) {
        this.exchange = exchange;
        String h = exchange.getRequestHeaders().getFirst("Host");
        if (h == null) {
            h = "localhost";
        }
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(']') < colon) {
            h = h.substring(0, colon);
        }
        this.host = h.toLowerCase(Locale.ROOT);
        this.path = exchange.getRequestURI().getPath();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(name), decode(value));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public String host() {
        return host;
    }

    public String method() {
        return exchange.getRequestMethod().toUpperCase(Locale.ROOT);
    }

    /** The decoded path, e.g. "/api/emsland/oois/1,2". */
    public String path() {
        return path;
    }

    public String param(String name) {
        return query.get(name);
    }

    public String param(String name, String fallback) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public Map<String, String> params() {
        return query;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }
        return body;
    }

    public String bodyText() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** The body parsed as JSON, or null when it is empty or no JSON. */
    public JsonElement bodyJson() throws IOException {
        String text = bodyText().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Requested language ("lang", two letters), or the seed's default language. */
    public String lang() {
        String lang = param("lang");
        return lang == null || lang.length() < 2 ? ReplacementServer.seed().defaultLanguage() : lang.substring(0, 2).toLowerCase(Locale.ROOT);
    }

    /** Language fallback is on unless the request says fallback=false. */
    public boolean fallback() {
        return !"false".equalsIgnoreCase(param("fallback"));
    }

    public boolean answered() {
        return answered;
    }

    public void json(int status, JsonElement json) throws IOException {
        bytes(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public void json(JsonElement json) throws IOException {
        json(200, json);
    }

    /** A JSON error body {"status": message} with the given HTTP status. */
    public void error(int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", message);
        json(status, o);
    }

    public void text(int status, String contentType, String text) throws IOException {
        bytes(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public void bytes(int status, String contentType, byte[] data) throws IOException {
        bytes(status, contentType, data, 0);
    }

    /** As bytes(), sent at this many bytes a second (0: as fast as the connection takes them). */
    public void bytes(int status, String contentType, byte[] data, int bytesPerSecond) throws IOException {
        if (answered) {
            throw new IllegalStateException("answered twice: " + path);
        }
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(method());
        exchange.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                int chunk = bytesPerSecond > 0 ? Math.max(1, bytesPerSecond / 10) : data.length;
                for (int off = 0; off < data.length; off += chunk) {
                    if (off > 0) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new IOException("interrupted");
                        }
                    }
                    out.write(data, off, Math.min(chunk, data.length - off));
                    out.flush();
                }
            }
        }
        exchange.close();
    }

    public void setHeader(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }
}
