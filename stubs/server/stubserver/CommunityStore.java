/*
 * Replacement server (test stand-in; see ReplacementServer): the community's state, kept in memory. Accounts with
 * salted PBKDF2 password hashes, login tokens, activation and password-reset hashes (the "mails" the server sends
 * are kept in an outbox), profiles with images, and per user: comments, current conditions, own tours and baskets.
 * Seeded accounts come from stubs/server/seed/community.json (their passwords are hashed on load).
 * Conditions and tours are kept in the seed's object format, so OoiRenderer turns them into the app's shapes;
 * comments are also appended to the commented seed object, whose page shows them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class CommunityStore {

    /** One account. */
    public static final class User {
        public final String id;
        public String email;
        public String forename = "";
        public String lastname = "";
        public String aboutMe = "";
        byte[] salt;
        byte[] passwordHash;
        public boolean active;
        public boolean newsletterCommon;
        public boolean newsletterSpecial;
        public String createdIn;
        /** The app link the activation page leads to (the registration's mobileAppCommand). */
        public String appCommand;
        public String profileImageId;
        public String backgroundImageId;
        public JsonArray favouredSports = new JsonArray();
        public JsonArray outdoorQualifications = new JsonArray();
        public final List<JsonObject> comments = new ArrayList<>();
        public final Set<String> conditions = new LinkedHashSet<>();
        public final Set<String> tours = new LinkedHashSet<>();
        /** basket id -> basket {id, title, item:[{id}], lastModified} */
        public final Map<String, JsonObject> baskets = new LinkedHashMap<>();

        User(String id) {
            this.id = id;
        }

        public String fullName() {
            return (forename + " " + lastname).trim();
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final CommunityStore INSTANCE = new CommunityStore();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> activationHashes = new HashMap<>();
    private final Map<String, String> resetHashes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** Objects created by users (conditions, tours) in the seed's format, by id. */
    private final Map<String, JsonObject> objects = new LinkedHashMap<>();
    private final Map<String, String> objectOwner = new HashMap<>();
    private final List<JsonObject> outbox = new ArrayList<>();
    private long nextId = 8100001;
    private boolean seeded;

    private CommunityStore() {
    }

    /** The store, with the seeded accounts loaded on first use. */
    public static CommunityStore get() {
        synchronized (INSTANCE) {
            if (!INSTANCE.seeded) {
                INSTANCE.seeded = true;
                INSTANCE.loadSeed(new File(ReplacementServer.baseDir(), "seed/community.json"));
            }
        }
        return INSTANCE;
    }

    private void loadSeed(File file) {
        if (!file.isFile()) {
            return;
        }
        JsonObject root;
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + file + " unreadable", e);
        }
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User(u.get("id").getAsString());
            user.email = u.get("email").getAsString();
            user.forename = optString(u, "forename", "");
            user.lastname = optString(u, "lastname", "");
            user.aboutMe = optString(u, "aboutMe", "");
            user.active = !u.has("active") || u.get("active").getAsBoolean();
            user.newsletterCommon = u.has("newsletter") && u.get("newsletter").getAsBoolean();
            user.newsletterSpecial = user.newsletterCommon;
            if (u.has("favouredSports")) {
                user.favouredSports = u.getAsJsonArray("favouredSports");
            }
            if (u.has("outdoorQualifications")) {
                user.outdoorQualifications = u.getAsJsonArray("outdoorQualifications");
            }
            setPassword(user, u.get("password").getAsString());
            if (u.has("baskets")) {
                for (JsonElement b : u.getAsJsonArray("baskets")) {
                    JsonObject bo = b.getAsJsonObject();
                    JsonArray ids = new JsonArray();
                    for (JsonElement id : bo.getAsJsonArray("items")) {
                        ids.add(id.getAsString());
                    }
                    newBasket(user, bo.has("id") ? bo.get("id").getAsString() : null, bo.get("title").getAsString(), ids);
                }
            }
            users.put(user.id, user);
        }
    }

    static String optString(JsonObject o, String key, String fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    // ------------------------------------------------------------------ accounts

    public synchronized User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    /** A new, inactive account; its activation hash is returned. */
    public synchronized String register(String email, String password, String forename, String lastname, boolean newsletter,
            String createdIn) {
        User u = new User("u-" + nextId++);
        u.email = email.trim();
        u.forename = forename == null ? "" : forename;
        u.lastname = lastname == null ? "" : lastname;
        u.newsletterCommon = newsletter;
        u.newsletterSpecial = newsletter;
        u.createdIn = createdIn;
        setPassword(u, password);
        users.put(u.id, u);
        return newActivationHash(u);
    }

    public synchronized String newActivationHash(User u) {
        String hash = randomHex(16);
        activationHashes.put(hash, u.id);
        return hash;
    }

    /** Activates the account the hash was made for; null for an unknown hash. */
    public synchronized User activate(String hash) {
        String uid = hash == null ? null : activationHashes.remove(hash);
        if (uid == null) {
            return null;
        }
        users.get(uid).active = true;
        return users.get(uid);
    }

    public synchronized String newResetHash(User u) {
        String hash = randomHex(16);
        resetHashes.put(hash, u.id);
        return hash;
    }

    /** Sets the password of the account a reset hash was made for; the hash is used up. */
    public synchronized boolean resetPassword(String hash, String password) {
        String uid = hash == null ? null : resetHashes.remove(hash);
        if (uid == null) {
            return false;
        }
        setPassword(users.get(uid), password);
        return true;
    }

    public synchronized boolean checkPassword(User u, String password) {
        return password != null && java.security.MessageDigest.isEqual(u.passwordHash, hash(password, u.salt));
    }

    public synchronized void setPassword(User u, String password) {
        u.salt = new byte[16];
        RANDOM.nextBytes(u.salt);
        u.passwordHash = hash(password, u.salt);
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new login token for the user. */
    public synchronized String issueToken(User u) {
        String token = randomHex(20);
        tokens.put(token, u.id);
        return token;
    }

    /** The user a token belongs to, or null. */
    public synchronized User userForToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    public synchronized boolean revokeToken(String token) {
        return token != null && tokens.remove(token) != null;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public synchronized String newId() {
        return Long.toString(nextId++);
    }

    // ------------------------------------------------------------------ mails

    /** Records a mail the server "sends" (to, subject, link). */
    public synchronized void mail(String to, String subject, String link) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("link", link);
        m.addProperty("time", Seed.isoNow());
        outbox.add(m);
    }

    /** The mails sent to an address (null: all), oldest first. */
    public synchronized List<JsonObject> mailsTo(String to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : outbox) {
            if (to == null || m.get("to").getAsString().equalsIgnoreCase(to)) {
                out.add(m);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ images

    /** Stores base64 image data; returns the new image id, or null when the data is no base64. */
    public synchronized String storeImage(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String id = newId();
        images.put(id, data);
        return id;
    }

    public synchronized byte[] image(String id) {
        return images.get(id);
    }

    // ------------------------------------------------------------------ objects (conditions, tours)

    public synchronized void putObject(User owner, JsonObject o) {
        String id = o.get("id").getAsString();
        objects.put(id, o);
        objectOwner.put(id, owner.id);
        if ("condition".equals(o.get("frontendtype").getAsString())) {
            owner.conditions.add(id);
        } else {
            owner.tours.add(id);
        }
    }

    public synchronized JsonObject object(String id) {
        return objects.get(id);
    }

    public synchronized String owner(String id) {
        return objectOwner.get(id);
    }

    public synchronized boolean deleteObject(User owner, String id) {
        if (!owner.id.equals(objectOwner.get(id))) {
            return false;
        }
        objects.remove(id);
        objectOwner.remove(id);
        owner.conditions.remove(id);
        owner.tours.remove(id);
        return true;
    }

    // ------------------------------------------------------------------ baskets

    public synchronized JsonObject newBasket(User u, String id, String title, JsonArray itemIds) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id != null ? id : newId());
        b.addProperty("title", title);
        JsonArray items = new JsonArray();
        for (JsonElement i : itemIds) {
            JsonObject io = new JsonObject();
            io.addProperty("id", i.getAsString());
            items.add(io);
        }
        b.add("item", items);
        b.addProperty("lastModified", Seed.isoNow());
        u.baskets.put(b.get("id").getAsString(), b);
        return b;
    }

    /** Item ids of a basket, in order. */
    public static List<String> basketItems(JsonObject basket) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : basket.getAsJsonArray("item")) {
            out.add(e.getAsJsonObject().get("id").getAsString());
        }
        return out;
    }

    public static void setBasketItems(JsonObject basket, Iterable<String> ids) {
        JsonArray items = new JsonArray();
        for (String id : ids) {
            JsonObject io = new JsonObject();
            io.addProperty("id", id);
            items.add(io);
        }
        basket.add("item", items);
        basket.addProperty("lastModified", Seed.isoNow());
    }
}
