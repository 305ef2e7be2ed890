package de.mirorix.community;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.application.Services;
import de.mirorix.fragments.AlertDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import device.Phone;

/** Shared steps of the community tests: waiting for the app's background requests, dialogs, plain HTTP to the server. */
public final class CommunityTestSupport {

    public static final String API = "https://www.trailportal.example/api/";

    private CommunityTestSupport() {
    }

    /** Runs the main looper until the condition holds (the app's requests run on background threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The message id of the newest message dialog the activity shows, or 0. */
    public static int shownMessageId(FragmentActivity activity) {
        int id = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment && f.getArguments() != null && f.getArguments().getInt("message_id") != 0) {
                id = f.getArguments().getInt("message_id");
            }
        }
        return id;
    }

    /** Closes the message dialogs, so the next one can be told apart. */
    public static void dismissMessages(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment) {
                ((AlertDialogFragment) f).dismissAllowingStateLoss();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** A plain HTTP request to the replacement server; returns {code, location, body}. */
    public static String[] http(String method, String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
        }
        return new String[] {Integer.toString(code), c.getHeaderField("Location"), body.toString(StandardCharsets.UTF_8)};
    }

    public static JsonObject getJson(String url) throws Exception {
        JsonElement e = JsonParser.parseString(http("GET", url, null)[2]);
        return e.getAsJsonObject();
    }

    /** A new, activated account on the server (registered and activated through the mailed link). */
    public static void newAccount(String email, String password, String forename) throws Exception {
        String body = "{\"forename\":\"" + forename + "\",\"lastname\":\"Test\",\"email\":\"" + email
                + "\",\"configuration\":{\"acceptGTC\":true,\"oaNewsletterCommon\":true,\"oaNewsletterSpecial\":true},"
                + "\"auth\":{\"username\":\"" + email + "\",\"password\":\"" + password + "\",\"secret\":\"s\"},"
                + "\"mobileAppCommand\":\"emsland://community/activate\"}";
        assertTrue(http("POST", API + "community/register", body)[2].contains("success"));
        assertTrue(http("GET", lastMailLink(email), null)[0].equals("302"));
    }

    /** A new account, signed in on the phone with Community's login screen. */
    public static Phone signInOnPhone(String email, String password, String forename) throws Exception {
        newAccount(email, password, forename);
        Phone phone = AppOnPhone.boot();
        phone.tap("Community");
        phone.tap("Anmelden");
        phone.tap("E-Mail");
        phone.type(email);
        phone.tap("Passwort");
        phone.type(password);
        phone.tap("Anmelden");
        return phone;
    }

    /** Logs in through the app's own request (CommunityApiTask.login: stores the login, enables sync). */
    public static void login(Activity activity, String email, String password) {
        new CommunityApiTask(activity, new CommunityUrls(activity), null).login(email, password);
        waitFor("login of " + email, () -> Services.getCommunityPreferences().getAccount() != null
                && email.equals(Services.getCommunityPreferences().getAccount().name)
                && Services.getCommunityPreferences().hasCredentials());
    }

    public static String token() {
        return Services.getCommunityPreferences().getToken();
    }

    public static String userId() {
        return Services.getCommunityPreferences().getUserId();
    }

    /** The link in the newest mail the server sent to the address. */
    public static String lastMailLink(String address) throws Exception {
        JsonObject box = getJson(API + "community/outbox?to=" + address);
        int n = box.getAsJsonArray("mails").size();
        assertTrue("no mail to " + address, n > 0);
        return box.getAsJsonArray("mails").get(n - 1).getAsJsonObject().get("link").getAsString();
    }
}
