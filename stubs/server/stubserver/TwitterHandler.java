/*
 * Replacement server (test stand-in; see ReplacementServer): Twitter's OAuth 1.0a and status endpoints as
 * twitter4j 4.0.7 calls them on api.twitter.com. Every signed request is checked: consumer key known (seed
 * stubs/server/seed/twitter.json), HMAC-SHA1 signature over method, URL and parameters with the consumer secret and
 * the token secret, token valid for its step.
 *   POST /oauth/request_token (oauth_callback)           -> oauth_token, oauth_token_secret, oauth_callback_confirmed
 *   GET  /oauth/authorize?oauth_token=                   the login page (a form)
 *   POST /oauth/authorize oauth_token, session[username_or_email], session[password]
 *        -> 302 to <callback>?oauth_token=..&oauth_verifier=..  (password checked), or the page again with an error
 *   POST /oauth/access_token (oauth_token, oauth_verifier) -> oauth_token, oauth_token_secret, user_id, screen_name
 *   GET  /1.1/account/verify_credentials.json             the user
 *   POST /1.1/statuses/update.json (status) and /1.1/statuses/update_with_media.json (multipart status + media[])
 *   GET  /1.1/statuses/user_timeline.json                 the user's posted statuses, newest first
 *   GET  /statuses                                         (stand-in, unsigned) every posted status, oldest first
 * statuses() gives the posted statuses to code in this process.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TwitterHandler implements Handler {

    private static final class Token {
        final String token = CommunityStore.randomHex(16);
        final String secret = CommunityStore.randomHex(20);
        final String consumer;
        String callback;
        String verifier;
        JsonObject user;
        boolean access;

        Token(String consumer) {
            this.consumer = consumer;
        }
    }

    private static final Map<String, String> CONSUMERS = new HashMap<>();
    private static final List<JsonObject> USERS = new ArrayList<>();
    private static final Map<String, Token> TOKENS = new HashMap<>();
    private static final List<JsonObject> STATUSES = new ArrayList<>();
    private static long nextStatusId = 1000000001L;

    private static synchronized void load() {
        if (!CONSUMERS.isEmpty()) {
            return;
        }
        File f = new File(ReplacementServer.baseDir(), "seed/twitter.json");
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            for (JsonElement c : root.getAsJsonArray("consumers")) {
                CONSUMERS.put(c.getAsJsonObject().get("key").getAsString(), c.getAsJsonObject().get("secret").getAsString());
            }
            for (JsonElement u : root.getAsJsonArray("users")) {
                USERS.add(u.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + f + " unreadable", e);
        }
    }

    /** The statuses posted so far (id, text, screen_name, media), oldest first. */
    public static synchronized List<JsonObject> statuses() {
        return new ArrayList<>(STATUSES);
    }

    @Override
    public boolean handle(Call call) throws IOException {
        if (!call.host().equals("api.twitter.com") && !call.host().equals("upload.twitter.com")) {
            return false;
        }
        load();
        synchronized (TwitterHandler.class) {
            switch (call.path()) {
                case "/oauth/request_token":
                    requestToken(call);
                    return true;
                case "/oauth/authorize":
                    authorize(call);
                    return true;
                case "/oauth/access_token":
                    accessToken(call);
                    return true;
                case "/1.1/account/verify_credentials.json": {
                    Token t = signedAccess(call, Collections.emptyMap());
                    if (t != null) {
                        call.json(userJson(t.user));
                    }
                    return true;
                }
                case "/1.1/statuses/update.json":
                case "/1.1/statuses/update_with_media.json":
                    update(call);
                    return true;
                case "/1.1/statuses/user_timeline.json": {
                    // Every stored status of the signed-in user is returned, newest first, with no
                    // paging. The public endpoint also honours count (default 20), since_id,
                    // max_id, user_id and screen_name.
                    Token t = signedAccess(call, Collections.emptyMap());
                    if (t != null) {
                        JsonArray out = new JsonArray();
                        for (int i = STATUSES.size() - 1; i >= 0; i--) {
                            if (STATUSES.get(i).get("user").getAsJsonObject().get("id").equals(t.user.get("id"))) {
                                out.add(STATUSES.get(i));
                            }
                        }
                        call.json(out);
                    }
                    return true;
                }
                case "/statuses": {
                    JsonArray all = new JsonArray();
                    STATUSES.forEach(all::add);
                    call.json(all);
                    return true;
                }
                default:
                    twitterError(call, 404, 34, "Sorry, that page does not exist.");
                    return true;
            }
        }
    }

    private static void twitterError(Call call, int http, int code, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        call.json(http, o);
    }

    // ------------------------------------------------------------------ OAuth

    private static String pct(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Map<String, String> form(String text) {
        Map<String, String> out = new TreeMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** The oauth_* values of the Authorization header. */
    private static Map<String, String> oauthHeader(Call call) {
        Map<String, String> out = new TreeMap<>();
        String h = call.header("Authorization");
        if (h == null || !h.startsWith("OAuth ")) {
            return out;
        }
        for (String part : h.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String value = part.substring(eq + 1).trim();
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                out.put(part.substring(0, eq).trim(), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** Checks consumer and signature; tokenSecret may be "" (request token step). Answers 401 and returns false when wrong. */
    private static boolean verify(Call call, Map<String, String> oauth, Map<String, String> bodyParams, String tokenSecret)
            throws IOException {
        String consumerSecret = CONSUMERS.get(oauth.get("oauth_consumer_key"));
        if (consumerSecret == null) {
            twitterError(call, 401, 32, "Could not authenticate you.");
            return false;
        }
        List<String> pairs = new ArrayList<>();
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
                pairs.add(pct(e.getKey()) + "=" + pct(e.getValue()));
            }
        }
        all.putAll(call.params());
        all.putAll(bodyParams);
        for (Map.Entry<String, String> e : all.entrySet()) {
            pairs.add(pct(e.getKey()) + "=" + pct(e.getValue()));
        }
        Collections.sort(pairs);
        // Only the consumer key, the token and the signature are checked here, so any
        // oauth_timestamp and any reused oauth_nonce pass. The public API rejects requests whose
        // timestamp is too far from its clock.
        String base = call.method() + "&" + pct("https://" + call.host() + call.path()) + "&" + pct(String.join("&", pairs));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((pct(consumerSecret) + "&" + pct(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(oauth.get("oauth_signature"))) {
                twitterError(call, 401, 32, "Could not authenticate you.");
                return false;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return true;
    }

    private static Map<String, String> formBody(Call call) throws IOException {
        String type = call.header("Content-Type");
        return type != null && type.startsWith("application/x-www-form-urlencoded") ? form(call.bodyText()) : new TreeMap<>();
    }

    private static void requestToken(Call call) throws IOException {
        Map<String, String> oauth = oauthHeader(call);
        Map<String, String> body = formBody(call);
        if (!call.method().equals("POST") || !verify(call, oauth, body, "")) {
            if (!call.answered()) {
                twitterError(call, 401, 32, "Could not authenticate you.");
            }
            return;
        }
        Token t = new Token(oauth.get("oauth_consumer_key"));
        t.callback = oauth.getOrDefault("oauth_callback", body.getOrDefault("oauth_callback", call.param("oauth_callback", "oob")));
        TOKENS.put(t.token, t);
        call.text(200, "text/plain; charset=utf-8",
                "oauth_token=" + t.token + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
    }

    private static void authorize(Call call) throws IOException {
        Map<String, String> f = call.method().equals("POST") ? formBody(call) : new TreeMap<>();
        String tokenValue = f.getOrDefault("oauth_token", call.param("oauth_token"));
        Token t = tokenValue == null ? null : TOKENS.get(tokenValue);
        if (t == null || t.access) {
            call.text(400, "text/html; charset=utf-8", "<html><head><title>Twitter</title></head><body>"
                    + "<p>This page is no longer valid.</p></body></html>");
            return;
        }
        String error = "";
        if (call.method().equals("POST")) {
            String name = f.getOrDefault("session[username_or_email]", "");
            for (JsonObject u : USERS) {
                if ((u.get("screen_name").getAsString().equalsIgnoreCase(name) || u.get("email").getAsString().equalsIgnoreCase(name))
                        && u.get("password").getAsString().equals(f.get("session[password]"))) {
                    t.user = u;
                    t.verifier = CommunityStore.randomHex(12);
                    String target = t.callback + (t.callback.contains("?") ? "&" : "?") + "oauth_token=" + t.token
                            + "&oauth_verifier=" + t.verifier;
                    call.setHeader("Location", target);
                    call.text(302, "text/html; charset=utf-8", "<html><body><a href=\"" + target + "\">continue</a></body></html>");
                    return;
                }
            }
            error = "<p>The username and password you entered did not match our records.</p>";
        }
        call.text(200, "text/html; charset=utf-8", "<html><head><title>Authorize app</title></head><body>" + error
                + "<form method=\"post\" action=\"/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
                + t.token + "\"/><input name=\"session[username_or_email]\"/><input type=\"password\" name=\"session[password]\"/>"
                + "<input type=\"submit\" value=\"Authorize app\"/></form></body></html>");
    }

    private static void accessToken(Call call) throws IOException {
        Map<String, String> oauth = oauthHeader(call);
        Map<String, String> body = formBody(call);
        Token request = TOKENS.get(oauth.get("oauth_token"));
        if (!call.method().equals("POST") || request == null || request.access || !verify(call, oauth, body, request.secret)) {
            if (!call.answered()) {
                twitterError(call, 401, 89, "Invalid or expired token.");
            }
            return;
        }
        String verifier = oauth.getOrDefault("oauth_verifier", body.get("oauth_verifier"));
        if (request.verifier == null || !request.verifier.equals(verifier)) {
            twitterError(call, 401, 89, "Invalid or expired token.");
            return;
        }
        TOKENS.remove(request.token);
        Token access = new Token(request.consumer);
        access.access = true;
        access.user = request.user;
        TOKENS.put(access.token, access);
        call.text(200, "text/plain; charset=utf-8", "oauth_token=" + access.token + "&oauth_token_secret=" + access.secret
                + "&user_id=" + request.user.get("id").getAsString() + "&screen_name=" + request.user.get("screen_name").getAsString());
    }

    /** The access token of a signed request, or null after answering 401. */
    private static Token signedAccess(Call call, Map<String, String> bodyParams) throws IOException {
        Map<String, String> oauth = oauthHeader(call);
        Token t = TOKENS.get(oauth.get("oauth_token"));
        if (t == null || !t.access) {
            twitterError(call, 401, 89, "Invalid or expired token.");
            return null;
        }
        return verify(call, oauth, bodyParams, t.secret) ? t : null;
    }

    // ------------------------------------------------------------------ statuses

    private static void update(Call call) throws IOException {
        String type = call.header("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/form-data");
        Map<String, String> body = multipart ? new TreeMap<>() : formBody(call);
        Token t = signedAccess(call, body);
        if (t == null) {
            return;
        }
        String text;
        int mediaBytes = 0;
        if (multipart) {
            Map<String, byte[]> parts = multipart(call.body(), type);
            text = parts.containsKey("status") ? new String(parts.get("status"), StandardCharsets.UTF_8) : null;
            byte[] media = parts.get("media[]");
            mediaBytes = media == null ? 0 : media.length;
        } else {
            text = body.get("status");
        }
        if (text == null || text.trim().isEmpty()) {
            twitterError(call, 403, 170, "Missing required parameter: status.");
            return;
        }
        // The length is the count of Unicode code points. The public API instead weighs the text
        // before comparing it with 280: each URL counts as 23, and many CJK characters count as
        // two.
        if (text.codePointCount(0, text.length()) > 280) {
            twitterError(call, 403, 186, "Status is over 280 characters.");
            return;
        }
        for (JsonObject s : STATUSES) {
            if (s.get("text").getAsString().equals(text) && s.getAsJsonObject("user").get("id").equals(t.user.get("id"))) {
                twitterError(call, 403, 187, "Status is a duplicate.");
                return;
            }
        }
        JsonObject s = new JsonObject();
        long id = nextStatusId++;
        s.addProperty("id", id);
        s.addProperty("id_str", Long.toString(id));
        s.addProperty("text", text);
        s.addProperty("created_at", twitterDate(new Date()));
        s.addProperty("source", "web");
        s.addProperty("truncated", false);
        s.addProperty("favorited", false);
        s.addProperty("retweeted", false);
        s.addProperty("retweet_count", 0);
        s.addProperty("favorite_count", 0);
        s.addProperty("media_bytes", mediaBytes);
        s.add("user", userJson(t.user));
        STATUSES.add(s);
        call.json(s);
    }

    private static String twitterDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.addProperty("id_str", u.get("id").getAsString());
        o.add("name", u.get("name"));
        o.add("screen_name", u.get("screen_name"));
        // The creation date, language and zero counts are fixed for every user. The public API
        // reports each account's real values, so statuses_count here stays 0 even after posts.
        o.addProperty("created_at", twitterDate(new Date(1262304000000L)));
        o.addProperty("lang", "de");
        o.addProperty("protected", false);
        o.addProperty("followers_count", 0);
        o.addProperty("friends_count", 0);
        o.addProperty("statuses_count", 0);
        return o;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> out = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return out;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headerStart = pos + delim.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delim, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int dataEnd = next - 2;
                byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                out.put(name, data);
            }
            pos = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
