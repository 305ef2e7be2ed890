/*
 * Replacement server (test stand-in; see ReplacementServer): the community API under https://<api host>/api/
 * (ServerUrls.getHttpsApiBaseUrl(); gaps/D.md 1a). State in CommunityStore.
 *   POST community/login {username,password,secret}      -> {status,user,token}  (password checked against its hash)
 *   POST community/register {forename,lastname,email,configuration,auth{username,password,secret},meta,mobileAppCommand}
 *        -> an inactive account; the activation link https://<host>/api/community/activate?hash=.. is "mailed"
 *   GET community/activate?hash=    the mailed link: activates the account and leads on (302) to the mobileAppCommand
 *   (the reset mail carries <mobileAppCommand>?hash=.., which the app's new-password screen takes)
 *   POST community/resendactivationemail {username}; POST community/resetpasswordmail {username,mobileAppCommand}
 *   POST community/changepassword?hash= {newPassword,newPasswordRetyped}; POST community/logout {token}
 *   GET|PUT user/{uid}?token=  profile (images as base64 data); DELETE user/{uid}/profileimage|backgroundimage?token=
 *   POST user/{uid}/changepassword?token= {oldPassword,newPassword,newPasswordRetyped}
 *   PUT user/{uid}/community/{relatedId}/comment?token=   a comment, also shown on the related object's page
 *   PUT condition?token=  a current condition; GET|DELETE condition/{id}?token=
 *   GET community/outbox[?to=<address>]  the stand-in's mailbox: the mails the server sent (for tests and the device)
 *   GET community/kept?user=<address>    what reached the stand-in for an account: baskets, comments, tours, conditions
 * Answers are HTTP 200 with {"status":"success"|<CommunityStatus text>}; a missing or wrong token is HTTP 401.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;

public final class CommunityHandler implements Handler {

    static final String SUCCESS = "success";

    @Override
    public boolean handle(Call call) throws IOException {
        String[] p = call.path().split("/");
        // "", "api", group, ...
        if (p.length < 3 || !p[1].equals("api")) {
            return false;
        }
        CommunityStore store = CommunityStore.get();
        switch (p[2]) {
            case "community":
                return p.length == 4 && community(call, store, p[3]);
            case "user":
                return p.length >= 4 && user(call, store, p);
            case "condition":
                return condition(call, store, p);
            default:
                return false;
        }
    }

    static void status(Call call, String status) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        call.json(o);
    }

    static JsonObject body(Call call) throws IOException {
        JsonElement b = call.bodyJson();
        return b != null && b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
    }

    /** The user of the request's token, or null after answering 401. With uid, the token must be that user's. */
    static CommunityStore.User authorize(Call call, CommunityStore store, String uid) throws IOException {
        CommunityStore.User u = store.userForToken(call.param("token"));
        if (u == null || (uid != null && !u.id.equals(uid))) {
            call.error(401, "invalid token");
            return null;
        }
        return u;
    }

    // ------------------------------------------------------------------ community/*

    private boolean community(Call call, CommunityStore store, String action) throws IOException {
        JsonObject b = body(call);
        switch (action) {
            case "login": {
                CommunityStore.User u = store.userByEmail(CommunityStore.optString(b, "username", null));
                String password = CommunityStore.optString(b, "password", null);
                if (CommunityStore.optString(b, "secret", "").isEmpty()) {
                    status(call, "bad secret");
                } else if (u == null) {
                    status(call, "sth went wrong"); // what the platform answers a login with an unknown address
                } else if (!store.checkPassword(u, password)) {
                    status(call, "wrong password");
                } else if (!u.active) {
                    status(call, "user not active - accept tos");
                } else {
                    JsonObject o = new JsonObject();
                    o.addProperty("status", SUCCESS);
                    o.addProperty("user", u.id);
                    o.addProperty("token", store.issueToken(u));
                    call.json(o);
                }
                return true;
            }
            case "register": {
                JsonObject auth = b.has("auth") ? b.getAsJsonObject("auth") : new JsonObject();
                String email = CommunityStore.optString(b, "email", CommunityStore.optString(auth, "username", ""));
                String password = CommunityStore.optString(auth, "password", "");
                JsonObject conf = b.has("configuration") ? b.getAsJsonObject("configuration") : new JsonObject();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    status(call, "wrong email");
                } else if (password.length() < 8 || CommunityStore.optString(auth, "secret", "").isEmpty()) {
                    status(call, password.length() < 8 ? "wrong password" : "bad secret");
                } else if (!conf.has("acceptGTC") || !conf.get("acceptGTC").getAsBoolean()) {
                    status(call, "user not active - accept tos");
                } else if (store.userByEmail(email) != null) {
                    status(call, "email in use");
                } else {
                    boolean newsletter = conf.has("oaNewsletterCommon") && conf.get("oaNewsletterCommon").getAsBoolean();
                    String createdIn = b.has("meta") ? CommunityStore.optString(
                            b.getAsJsonObject("meta").getAsJsonObject("system"), "createdIn", null) : null;
                    String hash = store.register(email, password, CommunityStore.optString(b, "forename", ""),
                            CommunityStore.optString(b, "lastname", ""), newsletter, createdIn);
                    store.userByEmail(email).appCommand = CommunityStore.optString(b, "mobileAppCommand", null);
                    store.mail(email, "activate", activationLink(call, hash));
                    status(call, SUCCESS);
                }
                return true;
            }
            case "activate": {
                // the mailed link: activates the account, then leads on to the app (its mobileAppCommand)
                CommunityStore.User u = store.activate(call.param("hash"));
                if (u == null) {
                    status(call, "hashkey invalid");
                } else if (u.appCommand != null) {
                    call.setHeader("Location", u.appCommand);
                    call.text(302, "text/html; charset=utf-8", "<html><body><a href=\"" + u.appCommand + "\">App</a></body></html>");
                } else {
                    status(call, SUCCESS);
                }
                return true;
            }
            case "resendactivationemail": {
                CommunityStore.User u = store.userByEmail(CommunityStore.optString(b, "username", null));
                if (u == null) {
                    status(call, "username unknown");
                } else {
                    if (!u.active) {
                        store.mail(u.email, "activate", activationLink(call, store.newActivationHash(u)));
                    }
                    status(call, SUCCESS);
                }
                return true;
            }
            case "resetpasswordmail": {
                CommunityStore.User u = store.userByEmail(CommunityStore.optString(b, "username", null));
                if (u == null) {
                    status(call, "username unknown");
                } else {
                    store.mail(u.email, "resetpassword",
                            link(CommunityStore.optString(b, "mobileAppCommand", "community/resetpassword"), store.newResetHash(u)));
                    status(call, SUCCESS);
                }
                return true;
            }
            case "changepassword": {
                String pw = CommunityStore.optString(b, "newPassword", "");
                if (pw.length() < 8 || !pw.equals(CommunityStore.optString(b, "newPasswordRetyped", null))) {
                    status(call, "sth went wrong");
                } else {
                    status(call, store.resetPassword(call.param("hash"), pw) ? SUCCESS : "hashkey invalid");
                }
                return true;
            }
            case "outbox": {
                // the stand-in's mailbox: the mails sent to an address, or all (activation and reset links), oldest first
                JsonArray mails = new JsonArray();
                for (JsonObject m : store.mailsTo(call.param("to"))) {
                    mails.add(m);
                }
                JsonObject o = new JsonObject();
                o.add("mails", mails);
                call.json(o);
                return true;
            }
            case "kept": {
                CommunityStore.User u = store.userByEmail(call.param("user"));
                if (u == null) {
                    status(call, "username unknown");
                    return true;
                }
                JsonObject o = new JsonObject();
                synchronized (store) {
                    JsonArray baskets = new JsonArray();
                    u.baskets.values().forEach(baskets::add);
                    JsonArray comments = new JsonArray();
                    u.comments.forEach(comments::add);
                    JsonArray tours = new JsonArray();
                    u.tours.forEach(tours::add);
                    JsonArray conditions = new JsonArray();
                    u.conditions.forEach(conditions::add);
                    o.add("baskets", baskets);
                    o.add("comments", comments);
                    o.add("tours", tours);
                    o.add("conditions", conditions);
                }
                call.json(o);
                return true;
            }
            case "logout":
                if (store.revokeToken(CommunityStore.optString(b, "token", call.param("token")))) {
                    status(call, SUCCESS);
                } else {
                    call.error(401, "invalid token");
                }
                return true;
            default:
                return false;
        }
    }

    private static String activationLink(Call call, String hash) {
        return "https://" + call.host() + "/api/community/activate?hash=" + hash;
    }

    private static String link(String command, String hash) {
        return command + (command.contains("?") ? "&" : "?") + "hash=" + hash;
    }

    // ------------------------------------------------------------------ user/{uid}/...

    private boolean user(Call call, CommunityStore store, String[] p) throws IOException {
        String uid = p[3];
        String method = call.method();
        if (p.length == 4) {
            if (!method.equals("GET") && !method.equals("PUT")) {
                return false;
            }
            CommunityStore.User u = authorize(call, store, uid);
            if (u == null) {
                return true;
            }
            if (method.equals("PUT")) {
                updateProfile(store, u, body(call));
            }
            call.json(profile(u));
            return true;
        }
        if (p.length == 5 && (p[4].equals("profileimage") || p[4].equals("backgroundimage")) && method.equals("DELETE")) {
            CommunityStore.User u = authorize(call, store, uid);
            if (u != null) {
                if (p[4].equals("profileimage")) {
                    u.profileImageId = null;
                } else {
                    u.backgroundImageId = null;
                }
                status(call, SUCCESS);
            }
            return true;
        }
        if (p.length == 5 && p[4].equals("changepassword") && method.equals("POST")) {
            CommunityStore.User u = authorize(call, store, uid);
            if (u != null) {
                JsonObject b = body(call);
                String pw = CommunityStore.optString(b, "newPassword", "");
                if (!store.checkPassword(u, CommunityStore.optString(b, "oldPassword", null))) {
                    status(call, "wrong password");
                } else if (pw.length() < 8 || !pw.equals(CommunityStore.optString(b, "newPasswordRetyped", null))) {
                    status(call, "sth went wrong");
                } else {
                    store.setPassword(u, pw);
                    status(call, SUCCESS);
                }
            }
            return true;
        }
        if (p.length == 7 && p[4].equals("community") && p[6].equals("comment") && method.equals("PUT")) {
            CommunityStore.User u = authorize(call, store, uid);
            if (u != null) {
                comment(call, store, u, p[5]);
            }
            return true;
        }
        return false;
    }

    static JsonObject profile(CommunityStore.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("forename", u.forename);
        o.addProperty("lastname", u.lastname);
        o.addProperty("aboutMe", u.aboutMe);
        if (u.profileImageId != null) {
            o.add("profileImage", idObject(u.profileImageId));
        }
        if (u.backgroundImageId != null) {
            o.add("backgroundImage", idObject(u.backgroundImageId));
        }
        o.add("favouredSports", u.favouredSports);
        o.add("outdoorQualifications", u.outdoorQualifications);
        JsonObject conf = new JsonObject();
        conf.addProperty("oaNewsletterCommon", u.newsletterCommon);
        conf.addProperty("oaNewsletterSpecial", u.newsletterSpecial);
        o.add("configuration", conf);
        o.add("meta", meta(u));
        return o;
    }

    static JsonObject idObject(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    /** The meta block of things a user made (and of the profile): author, source, dates, workflow. */
    static JsonObject meta(CommunityStore.User u) {
        JsonObject meta = new JsonObject();
        meta.addProperty("author", u.fullName());
        JsonObject author = new JsonObject();
        author.addProperty("id", u.id);
        author.addProperty("name", u.fullName());
        if (u.profileImageId != null) {
            author.addProperty("profileImageId", u.profileImageId);
        }
        meta.add("authorFull", author);
        meta.addProperty("createdBy", u.id); // the author's user id (Meta.getAuthorId)
        JsonObject source = new JsonObject();
        source.addProperty("id", "community");
        source.addProperty("name", "Community");
        meta.add("source", source);
        JsonObject date = new JsonObject();
        date.addProperty("created", Seed.isoNow());
        date.addProperty("lastModified", Seed.isoNow());
        meta.add("date", date);
        JsonObject workflow = new JsonObject();
        workflow.addProperty("state", "published");
        meta.add("workflow", workflow);
        return meta;
    }

    private static void updateProfile(CommunityStore store, CommunityStore.User u, JsonObject b) {
        if (b.has("forename")) {
            u.forename = CommunityStore.optString(b, "forename", "");
        }
        if (b.has("lastname")) {
            u.lastname = CommunityStore.optString(b, "lastname", "");
        }
        if (b.has("aboutMe")) {
            u.aboutMe = CommunityStore.optString(b, "aboutMe", "");
        }
        if (b.has("profileImage")) {
            String id = store.storeImage(CommunityStore.optString(b.getAsJsonObject("profileImage"), "data", null));
            if (id != null) {
                u.profileImageId = id;
            }
        }
        if (b.has("backgroundImage")) {
            String id = store.storeImage(CommunityStore.optString(b.getAsJsonObject("backgroundImage"), "data", null));
            if (id != null) {
                u.backgroundImageId = id;
            }
        }
        if (b.has("favouredSports")) {
            u.favouredSports = numbers(b.getAsJsonArray("favouredSports"));
        }
        if (b.has("outdoorQualifications")) {
            u.outdoorQualifications = numbers(b.getAsJsonArray("outdoorQualifications"));
        }
        if (b.has("configuration")) {
            JsonObject conf = b.getAsJsonObject("configuration");
            if (conf.has("oaNewsletterCommon")) {
                u.newsletterCommon = conf.get("oaNewsletterCommon").getAsBoolean();
            }
            if (conf.has("oaNewsletterSpecial")) {
                u.newsletterSpecial = conf.get("oaNewsletterSpecial").getAsBoolean();
            }
        }
    }

    private static JsonArray numbers(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            try {
                out.add(Integer.parseInt(e.getAsString()));
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        return out;
    }

    /** Stores the images of a request body ({"image":[{data,title}]} or an array) and gives them in the seed's form. */
    static JsonArray images(CommunityStore store, JsonElement images, String geometry) {
        JsonArray out = new JsonArray();
        if (images == null || images.isJsonNull()) {
            return out;
        }
        JsonArray list = images.isJsonArray() ? images.getAsJsonArray()
                : images.getAsJsonObject().has("image") ? images.getAsJsonObject().getAsJsonArray("image") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject i = e.getAsJsonObject();
            String id = i.has("data") ? store.storeImage(CommunityStore.optString(i, "data", null)) : CommunityStore.optString(i, "id", null);
            // an id without data stays only when the server holds that image (a phone's file:// address it does not)
            if (id == null || !i.has("data") && store.image(id) == null) {
                continue;
            }
            JsonObject img = new JsonObject();
            img.addProperty("id", id);
            img.addProperty("title", CommunityStore.optString(i, "title", ""));
            img.addProperty("gallery", true);
            if (geometry != null) {
                img.addProperty("geometry", geometry);
            }
            out.add(img);
        }
        return out;
    }

    private void comment(Call call, CommunityStore store, CommunityStore.User u, String relatedId) throws IOException {
        JsonObject b = body(call);
        String text = CommunityStore.optString(b, "description", "");
        int rating = b.has("assessment") ? b.get("assessment").getAsInt() : 0;
        JsonObject related = ReplacementServer.seed().object(relatedId);
        if (related == null && store.object(relatedId) == null) {
            status(call, "unknown object " + relatedId);
            return;
        }
        if (text.trim().isEmpty() && rating == 0) {
            status(call, "sth went wrong");
            return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", store.newId());
        c.addProperty("title", text);
        c.addProperty("description", text);
        if (rating > 0) {
            c.addProperty("assessment", Math.max(1, Math.min(5, rating)));
        }
        JsonArray imgs = images(store, b.get("images"), null);
        if (imgs.size() > 0) {
            JsonObject wrapper = new JsonObject();
            wrapper.add("image", imgs);
            c.add("images", wrapper);
        }
        c.add("meta", meta(u));
        synchronized (store) {
            // the object's page lists it (OoiRenderer renders the seed object's comments)
            JsonObject target = related != null ? related : store.object(relatedId);
            if (!target.has("comments")) {
                target.add("comments", new JsonArray());
            }
            target.getAsJsonArray("comments").add(c);
            JsonObject own = c.deepCopy();
            own.addProperty("type", "comment");
            own.addProperty("relatedData", relatedId);
            u.comments.add(own);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", SUCCESS);
        o.addProperty("id", c.get("id").getAsString());
        call.json(o);
    }

    // ------------------------------------------------------------------ condition[/id]

    private boolean condition(Call call, CommunityStore store, String[] p) throws IOException {
        String method = call.method();
        if (p.length == 3 && method.equals("PUT")) {
            CommunityStore.User u = authorize(call, store, null);
            if (u != null) {
                newCondition(call, store, u, body(call));
            }
            return true;
        }
        if (p.length == 4 && (method.equals("GET") || method.equals("DELETE"))) {
            CommunityStore.User u = authorize(call, store, null);
            if (u == null) {
                return true;
            }
            JsonObject o = store.object(p[3]);
            if (o == null || !"condition".equals(o.get("frontendtype").getAsString())) {
                call.error(404, "unknown condition " + p[3]);
            } else if (method.equals("GET")) {
                call.json(new OoiRenderer(ReplacementServer.seed(), call.lang(), call.fallback()).render(o, "full"));
            } else if (store.deleteObject(u, p[3])) {
                status(call, SUCCESS);
            } else {
                call.error(403, "not yours");
            }
            return true;
        }
        return false;
    }

    private void newCondition(Call call, CommunityStore store, CommunityStore.User u, JsonObject b) throws IOException {
        String title = CommunityStore.optString(b, "title", "");
        String geometry = CommunityStore.optString(b, "geometry", "");
        if (title.trim().isEmpty()) {
            status(call, "title missing");
            return;
        }
        if (Seed.points(geometry).isEmpty()) {
            status(call, "geometry missing");
            return;
        }
        JsonObject c = new JsonObject();
        String id = store.newId();
        c.addProperty("id", id);
        c.addProperty("frontendtype", "condition");
        String category = conditionCategory();
        c.addProperty("type", category);
        c.addProperty("category", category);
        c.addProperty("title", title);
        c.addProperty("geometry", geometry);
        for (String key : new String[] {"longText", "riskDescription", "weatherDescription"}) {
            if (b.has(key)) {
                c.add(key, b.get(key));
            }
        }
        String day = CommunityStore.optString(b, "dayOfInspection", null);
        c.addProperty("dayOfInspection", Seed.parseIso(day) != null ? Seed.iso(Seed.parseIso(day)) : Seed.isoNow());
        if (b.has("relatedOOI")) {
            c.add("relatedOOI", b.get("relatedOOI"));
        }
        c.add("images", images(store, b.get("images"), geometry));
        c.add("meta", meta(u));
        store.putObject(u, c);
        JsonObject o = new JsonObject();
        o.addProperty("status", SUCCESS);
        o.addProperty("id", id);
        call.json(o);
    }

    /** The category the seed's conditions use. */
    private static String conditionCategory() {
        for (JsonObject o : ReplacementServer.seed().objects()) {
            if ("condition".equals(o.get("frontendtype").getAsString()) && o.has("category")) {
                return o.get("category").getAsString();
            }
        }
        return "condition";
    }

    static JsonPrimitive str(String s) {
        return new JsonPrimitive(s);
    }
}
