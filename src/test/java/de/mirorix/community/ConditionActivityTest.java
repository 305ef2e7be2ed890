/*
 * Creates a current condition through ConditionActivity and checks the record that the replacement
 * server stores, then deletes it through a deleteobject link and deletes an own tour through
 * CommunityActions.deleteTour. The activity's address, image, weather and date callbacks are
 * called directly instead of through their pickers, and the send counts as done once the activity
 * is finishing. Two phone tests tap visible texts: one picks a weather symbol, the other deletes a
 * condition created over HTTP from its detail page. waitFor idles the main looper while the app's
 * background requests run.
 */
package de.mirorix.community;

import static de.mirorix.community.CommunityTestSupport.API;
import static de.mirorix.community.CommunityTestSupport.getJson;
import static de.mirorix.community.CommunityTestSupport.http;
import static de.mirorix.community.CommunityTestSupport.login;
import static de.mirorix.community.CommunityTestSupport.newAccount;
import static de.mirorix.community.CommunityTestSupport.signInOnPhone;
import static de.mirorix.community.CommunityTestSupport.token;
import static de.mirorix.community.CommunityTestSupport.userId;
import static de.mirorix.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.views.FloatingLabelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import de.mirorix.activities.AppOnPhone;
import device.Phone;
import stubserver.ReplacementServer;

/** A current condition (location, photo, weather, date, texts) sent to the server; deleting it and an own tour. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConditionActivityTest {

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    /**
     * Some fields are FloatingLabelLayout wrappers and others plain EditTexts; the text goes into
     * the EditText in either case.
     */
    private static void type(ConditionActivity a, int id, String text) {
        View v = a.findViewById(id);
        (v instanceof FloatingLabelLayout ? ((FloatingLabelLayout) v).getEditText() : (EditText) v).setText(text);
    }

    /** Presses the positive button of the newest dialog. */
    private static void confirm(CommunityActivity a) {
        // Because the loop keeps the last AlertDialogFragment in the manager's list, the newest
        // dialog is the one confirmed.
        AlertDialogFragment dialog = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment) {
                dialog = (AlertDialogFragment) f;
            }
        }
        dialog.getDialog().findViewById(R.id.alert_dialog_btn_positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sendAConditionThenDeleteItAndAnOwnTour() throws Exception {
        String email = "bedingung" + System.nanoTime() + "@example.org";
        newAccount(email, "Hasetal-2025", "Wiebke");
        // The FIRST_FRAGMENT extra opens Community on its login mode; the activity is only the
        // host for login and the URL links.
        CommunityActivity host = Robolectric.buildActivity(CommunityActivity.class,
                new Intent().putExtra("FIRST_FRAGMENT", LoginMode.LOGIN)).setup().get();
        login(host, email, "Hasetal-2025");

        // The addcondition link carries the object id that the condition refers to; the started
        // activity is built from the recorded intent.
        UrlActionHandler.handleUrl(host, "addcondition://1500001");
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        ConditionActivity a = Robolectric.buildActivity(ConditionActivity.class, intent).setup().get();

        // the location chosen on the map, then the overview with photo, weather, date and texts
        Address address = new Address(Locale.GERMANY);
        address.setLatitude(52.9312);
        address.setLongitude(7.2871);
        address.setFeatureName("Lathen, Emsdeich");
        // Stands in for a choice on the map; its coordinates and name become the condition's
        // location.
        a.onAddressSelected(address);
        ShadowLooper.idleMainLooper();
        // A real 10×10 JPEG in the cache directory gives the upload a readable file.
        File photo = new File(a.getCacheDir(), "deich.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageList images = new ImageList();
        images.addImage(new Image(Uri.fromFile(photo), "Wiebke Test", "Community"));
        a.onImagesSelected(images);
        a.onWeatherConfirmed("Bewölkt, 14 °C");
        // 86400000 ms is 24 hours, so the date lies one day back, matching the label passed with
        // it.
        a.onDateSelected("Gestern", System.currentTimeMillis() - 86400000L);
        ShadowLooper.idleMainLooper();
        type(a, R.id.condition_title_edit, "Emsdeich Lathen: Weg gesperrt");
        type(a, R.id.condition_description_edit, "Deichbauarbeiten zwischen Lathen und Haren.");
        type(a, R.id.condition_riskdescription_edit, "Umleitung über die Kreisstraße.");
        Shadows.shadowOf(a).clickMenuItem(R.id.send_menu_item);
        // Finishing the activity marks the send as complete.
        waitFor("condition sent", a::isFinishing);

        JsonArray mine = getJson(API + "user/" + userId() + "/conditions?token=" + token()).getAsJsonArray("data");
        // A fresh account has no other conditions, so exactly one is expected.
        assertEquals(1, mine.size());
        String conditionId = mine.get(0).getAsJsonObject().get("id").getAsString();
        JsonObject sent = getJson(API + "condition/" + conditionId + "?token=" + token());
        assertEquals("Emsdeich Lathen: Weg gesperrt", sent.get("title").getAsString());
        assertEquals("Bewölkt, 14 °C", sent.get("weatherDescription").getAsString());
        assertEquals("Umleitung über die Kreisstraße.", sent.get("riskDescription").getAsString());
        assertEquals("1500001", sent.getAsJsonArray("relatedOOI").get(0).getAsString());
        // The geometry starts with longitude, then latitude, which is the reverse of the order the
        // Address was filled in.
        assertTrue(sent.get("geometry").getAsString().startsWith("7.2871,52.9312"));
        assertEquals(1, sent.getAsJsonObject("images").getAsJsonArray("image").size());
        // the platform API knows it as an object too
        DetailedTourOrPoi asObject = ApiCache.getInstance(host).getFullOois(conditionId).iterator().next();
        assertEquals("Emsdeich Lathen: Weg gesperrt", asObject.getTitle());

        // delete the condition through the page's link: confirm, then the result dialog
        UrlActionHandler.handleUrl(host, "deleteobject://" + conditionId);
        ShadowLooper.idleMainLooper();
        // The delete link first asks for confirmation; after the positive button, a 404 for the id
        // shows that the server removed it.
        confirm(host);
        waitFor("condition deleted", () -> {
            try {
                return http("GET", API + "condition/" + conditionId + "?token=" + token(), null)[0].equals("404");
            } catch (Exception e) {
                return false;
            }
        });

        // an own tour on the server, deleted through CommunityActions.deleteTour
        String tourJson = "{\"title\":\"Meine Moorrunde\",\"category\":{\"id\":\"8982002\"},"
                + "\"geoJson\":{\"type\":\"LineString\",\"coordinates\":[[7.25,52.78],[7.26,52.79]]}}";
        // A PUT with edit=true creates the tour on the server and returns its id in the body.
        String tourId = com.google.gson.JsonParser.parseString(http("PUT", API + "tour?token=" + token()
                + "&lang=de&project=emsland&edit=true", tourJson)[2]).getAsJsonObject().get("id").getAsString();
        DetailedTourOrPoi tour = ApiCache.getInstance(host).getVerboseOois(tourId).iterator().next();
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read.
        boolean[] done = new boolean[1];
        CommunityActions.deleteTour(tour, host, new CommunityCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int errorMessageId) {
                // An error fails the test with the text of the message id it reports.
                throw new AssertionError("tour not deleted: " + host.getString(errorMessageId));
            }
        });
        waitFor("tour deleted", () -> done[0]);
        // The tour list of the fresh account is empty again after the delete.
        assertEquals(0, getJson(API + "user/" + userId() + "/tours?token=" + token()).getAsJsonArray("data").size());
    }

    /** On the phone: the weather of a condition from its symbols, an image without text tapped by its name. */
    @Test
    public void weatherSymbolTapped() throws Exception {
        String email = "wetter" + System.nanoTime() + "@example.org";
        Phone phone = signInOnPhone(email, "Moormuseum-5", "Ocke");
        phone.back();
        phone.tap("Entdecken");
        phone.tap("Ausflugsziele");
        phone.tap("Emsland Bog Museum");
        phone.tap("Aktuelle Bedingung anlegen");
        // A GPS fix is set before "Aktuelle Position" is tapped, so that choice has a position to
        // use.
        phone.gps(52.93, 7.28, null);
        phone.tap("Aktuelle Position");
        phone.tap("Wetter hinzufuegen");
        // A weather symbol without text is listed under its drawable name in parentheses, and the
        // next tap hits it by that name.
        assertTrue(phone.texts().toString(), phone.texts().contains("(weather_a)"));
        phone.tap("weather_a");
        phone.tap("Uebernehmen");
        // After it is accepted, the weather line shows the description that belongs to that
        // symbol.
        assertTrue(phone.texts().toString(), phone.texts().contains("Wetter (Sonnig)"));
    }

    @Test
    public void anOwnConditionIsDeletedFromItsPage() throws Exception {
        String email = "eigene" + System.nanoTime() + "@example.org";
        newAccount(email, "Hasetal-2025", "Wiebke");
        Phone phone = AppOnPhone.boot();
        login(phone.top(), email, "Hasetal-2025");
        // The condition is created over HTTP with the token of the app's login, so it belongs to
        // this account.
        String id = com.google.gson.JsonParser.parseString(http("PUT", API + "condition?token=" + token() + "&lang=de",
                "{\"title\":\"Fähre Lathen außer Betrieb\",\"geometry\":\"7.29,52.87\"}")[2]).getAsJsonObject().get("id").getAsString();

        // The deep link uses the app's own URI scheme from its resources to open the condition's
        // page.
        phone.open(phone.top().getString(R.string.uri_scheme) + "://condition/" + id);
        phone.tap(phone.top().getString(R.string.Aktuelle_Bedingung_loeschen));
        phone.tap(phone.top().getString(R.string.Ja));
        // Checked once without waitFor, so the record must already answer 404 after the confirming
        // tap.
        assertEquals("404", http("GET", API + "condition/" + id + "?token=" + token(), null)[0]);
    }
}
