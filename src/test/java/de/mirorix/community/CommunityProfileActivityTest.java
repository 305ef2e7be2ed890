/*
 * Drives the own-profile screens in Robolectric against a replacement server, then checks each
 * change by reading the user record over plain HTTP. The first test takes one account through
 * showing the counters, editing names, activities and a gallery image, saving, and reopening the
 * profile from the intent the save starts. It then switches the newsletter off, tries a wrong and
 * then a right old password, and logs out. The phone tests tap visible texts to set, reload and
 * remove the profile and header images, and to tick a qualification level. Each check of server or
 * background state goes through waitFor, which idles the main looper while the app's requests
 * finish on other threads.
 */
package de.mirorix.community;

import static de.mirorix.community.CommunityTestSupport.API;
import static de.mirorix.community.CommunityTestSupport.getJson;
import static de.mirorix.community.CommunityTestSupport.http;
import static de.mirorix.community.CommunityTestSupport.login;
import static de.mirorix.community.CommunityTestSupport.newAccount;
import static de.mirorix.community.CommunityTestSupport.signInOnPhone;
import static de.mirorix.community.CommunityTestSupport.shownMessageId;
import static de.mirorix.community.CommunityTestSupport.token;
import static de.mirorix.community.CommunityTestSupport.userId;
import static de.mirorix.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.bundles.LoginData;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.images.ImageHelper;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.navigation.CommunityMenuLink;
import de.mirorix.routing.RouteTestSupport;
import de.mirorix.views.FloatingLabelLayout;
import de.mirorix.views.PasswordView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import de.mirorix.activities.AppOnPhone;
import device.OtherApps;
import device.Phone;
import stubserver.ReplacementServer;

/** The own profile (counters, about me), editing it with a profile image, and the account screen against the server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommunityProfileActivityTest {

    /**
     * Runs once for the class, so every test shares one server; each test therefore registers its
     * own address with a nanoTime suffix.
     */
    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    /**
     * Opens the profile the way the menu does, through the link's intent; setup() runs create,
     * start and resume, so the views exist when it returns.
     */
    private static CommunityProfileActivity open(Activity from) {
        Intent intent = CommunityMenuLink.createProfileIntent(from);
        // If the menu link yields no intent, the assertion names that cause instead of letting
        // buildActivity fail further on.
        assertNotNull("profile intent", intent);
        return Robolectric.buildActivity(CommunityProfileActivity.class, intent).setup().get();
    }

    /**
     * The form fields are FloatingLabelLayout wrappers, so the text goes into their inner
     * EditText; an id of any other view type fails the cast.
     */
    private static void edit(CommunityProfileActivity a, int id, String text) {
        ((FloatingLabelLayout) a.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void showEditAndManageTheOwnProfile() throws Exception {
        String email = "profil" + System.nanoTime() + "@example.org";
        newAccount(email, "Torfstich-2025", "Hinrich");
        // The splash activity only serves as the Activity that login and the profile intent need.
        Activity host = Robolectric.buildActivity(CommunitySplashActivity.class).setup().get();
        login(host, email, "Torfstich-2025");

        // my profile: about me, the three counters
        CommunityProfileActivity a = open(host);
        // A tag on the comment counter is the sign that the counters have been filled; only after
        // that is its label text compared.
        waitFor("counters", () -> ((TextView) a.findViewById(R.id.commentcount)).getTag() != null);
        assertEquals(a.getString(R.string.Meine_Kommentare), ((TextView) a.findViewById(R.id.commentcount)).getText().toString());

        // edit: names, about me and a profile image picked from the phone's gallery; saved to the server
        Shadows.shadowOf(a).clickMenuItem(R.id.edit_menu_item);
        // Waiting for both the fragment and its about-me field makes sure the edit layout is
        // inflated before edit() looks up its fields.
        waitFor("edit screen", () -> a.findFragmentByClass(EditProfileFragment.class) != null
                && a.findViewById(R.id.aboutme_edit) != null);
        edit(a, R.id.forename_edit, "Hinnerk");
        edit(a, R.id.aboutme_edit, "Moorwanderungen im Emsland.");
        // the activities: two picked in the selection, which hands them back on "back"
        RouteTestSupport.tapText(a.findViewById(R.id.activities), a.getString(R.string.Noch_keine_Aktivitaeten));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // getNextStartedActivityForResult removes the recorded start, so the intent is kept in
        // choose for receiveResult below.
        Intent choose = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<GroupedMenuActivity> chooser = Robolectric.buildActivity(GroupedMenuActivity.class, choose);
        // The calling activity is set before setup, so the chooser runs as if the profile had
        // started it for a result.
        Shadows.shadowOf(chooser.get()).setCallingActivity(a.getComponentName());
        GroupedMenuActivity sports = chooser.setup().get();
        RouteTestSupport.tapText(sports.getWindow().getDecorView(), "Hike");
        RouteTestSupport.tapText(sports.getWindow().getDecorView(), "Canoe tour");
        // Back makes the chooser set its result; receiveResult then delivers that code and intent
        // to the profile, because Robolectric does not connect two separately built activities.
        sports.onBackPressed();
        Shadows.shadowOf(a).receiveResult(choose, Shadows.shadowOf(sports).getResultCode(), Shadows.shadowOf(sports).getResultIntent());
        EditProfileFragment editor = a.findFragmentByClass(EditProfileFragment.class);
        // Asking for a profile image shows an AlertDialogFragment of sources; the loop taps the
        // library entry in whichever such dialog is present.
        editor.chooseProfileImage(a.profileImage);
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment) {
                RouteTestSupport.tapText(((AlertDialogFragment) f).getDialog().getWindow().getDecorView(),
                        a.getString(R.string.Aus_Bibliothek_waehlen));
            }
        }
        ShadowLooper.idleMainLooper();
        Intent pick = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        // OtherApps.answer supplies the data a gallery would return for this pick intent, and
        // RESULT_OK makes it count as a choice.
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, OtherApps.answer(a, pick));
        Shadows.shadowOf(a).clickMenuItem(R.id.save_menu_item);
        // A profileImage field on the server record marks the save as arrived; a request that
        // throws while the save is still running counts as not yet.
        waitFor("profile saved", () -> {
            try {
                return getJson(API + "user/" + userId() + "?token=" + token()).has("profileImage");
            } catch (Exception e) {
                return false;
            }
        });
        JsonObject saved = getJson(API + "user/" + userId() + "?token=" + token());
        assertEquals("Hinnerk", saved.get("forename").getAsString());
        assertEquals("Moorwanderungen im Emsland.", saved.get("aboutMe").getAsString());
        // Compared as JSON text, so the two ids must come back in this order and without spaces.
        assertEquals("[8983001,8984001]", saved.get("favouredSports").toString());

        // the profile reopens with the saved data
        waitFor("profile reopened", () -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        // The save starts a fresh profile activity; Robolectric only records the intent, so the
        // test builds the activity from it.
        Intent reopened = Shadows.shadowOf(a).getNextStartedActivity();
        CommunityProfileActivity b = Robolectric.buildActivity(CommunityProfileActivity.class, reopened).setup().get();
        waitFor("about me", () -> "Moorwanderungen im Emsland.".equals(((TextView) b.findViewById(R.id.aboutme)).getText().toString()));

        // my account: newsletter off, a wrong old password, a new password, logout
        Shadows.shadowOf(b).clickMenuItem(R.id.more_menu_item);
        waitFor("account screen", () -> b.findViewById(R.id.community_account_subscribe_switch) != null);
        Switch newsletter = (Switch) b.findViewById(R.id.community_account_subscribe_switch);
        // newAccount registers with oaNewsletterCommon set to true, so the switch starts checked.
        assertTrue(newsletter.isChecked());
        newsletter.setChecked(false);
        // saved on the server, and the app has stored the server's answer
        waitFor("newsletter off", () -> {
            try {
                // Both sides must agree: the flag on the server and the profile the app cached
                // from the server's answer.
                return !getJson(API + "user/" + userId() + "?token=" + token()).getAsJsonObject("configuration")
                        .get("oaNewsletterCommon").getAsBoolean()
                        && !new ProfileCache(b).getProfile().getSubscribesNewsletter();
            } catch (Exception e) {
                return false;
            }
        });
        // back on the profile and into "Mehr" again: the switch shows the stored state
        b.onBackPressed();
        Shadows.shadowOf(b).clickMenuItem(R.id.more_menu_item);
        waitFor("newsletter still off", () -> b.findViewById(R.id.community_account_subscribe_switch) != null
                && !((Switch) b.findViewById(R.id.community_account_subscribe_switch)).isChecked());

        EditText old = ((FloatingLabelLayout) b.findViewById(R.id.community_account_old_password_edit)).getEditText();
        PasswordView pw = (PasswordView) b.findViewById(R.id.community_account_password_view);
        old.setText("Falsches-Passwort");
        pw.setPassword("Hochmoor-2026");
        pw.setPasswordRepeated("Hochmoor-2026");
        b.findViewById(R.id.community_account_change_password_button).performClick();
        // shownMessageId returns the message id of the newest dialog, or 0 while none is shown.
        waitFor("wrong password message", () -> shownMessageId(b) != 0);
        assertEquals(R.string.Das_Passwort_ist_falsch, shownMessageId(b));
        // The wrong-password dialog is closed so that it cannot be mistaken for a message of the
        // second attempt.
        CommunityTestSupport.dismissMessages(b);
        old.setText("Torfstich-2025");
        pw.setPassword("Hochmoor-2026");
        pw.setPasswordRepeated("Hochmoor-2026");
        b.findViewById(R.id.community_account_change_password_button).performClick();
        // Logging in with the new password over plain HTTP proves the change reached the server; a
        // token in the body, element 2, means success.
        String login = "{\"username\":\"" + email + "\",\"password\":\"Hochmoor-2026\",\"secret\":\"s\"}";
        waitFor("new password", () -> {
            try {
                return http("POST", API + "community/login", login)[2].contains("\"token\"");
            } catch (Exception e) {
                return false;
            }
        });

        // the login as remembered by "Angemeldet bleiben"
        LoginData remembered = new LoginData();
        // A remembered login is stored first, so the local logout below has credentials it must
        // clear.
        remembered.setUsername(email);
        remembered.setPassword("Hochmoor-2026");
        new CommunityBundles().saveLoginData(remembered);
        // Captured before logout, which clears the preferences that userId() and token() read.
        String uid = userId();
        String oldToken = token();
        b.findViewById(R.id.community_account_logout_button).performClick();
        waitFor("logout", () -> {
            try {
                // A 401 for the old token shows that the server has ended the session; element 0
                // is the status code.
                return http("GET", API + "user/" + uid + "?token=" + oldToken, null)[0].equals("401");
            } catch (Exception e) {
                return false;
            }
        });
        // The logout button also finishes the profile activity.
        assertTrue(b.isFinishing());
        // the local part of logout runs in the background
        waitFor("local logout", () -> !Services.getCommunityPreferences().hasCredentials()
                && !new CommunityBundles().getLoginData().canAutoLogin());
        // Community shows the intro, not an automatic login
        Intent community = new CommunityMenuLink().createIntent(host, "Community", "menu://community");
        // A freshly built Community screen must start with the intro fragment, because no
        // credentials or auto-login remain.
        CommunityActivity c = Robolectric.buildActivity(CommunityActivity.class, community).setup().get();
        assertNotNull(c.findFragmentByClass(IntroFragment.class));
    }

    /** On the phone: a touch on "Profilbild aendern" lands on the header image under it; the picked image reaches the server. */
    @Test
    public void headerImageChosenUnderTheEditLabel() throws Exception {
        String email = "kopfbild" + System.nanoTime() + "@example.org";
        // signInOnPhone registers and activates the account, boots the phone and logs in through
        // Community's login screen.
        Phone phone = signInOnPhone(email, "Moorweg-Hesepe-3", "Tjark");
        phone.tap("Bearbeiten");
        phone.tap("Profilbild aendern");
        // The list of visible texts is the failure message, so a miss shows what the phone
        // displayed instead.
        assertTrue(phone.texts().toString(), phone.texts().contains("Hintergrundbild aendern"));
        phone.tap("Aus Bibliothek waehlen");
        phone.tap("Speichern");
        // The background image field on the server record marks the header image as saved.
        waitFor("header image saved", () -> {
            try {
                return getJson(API + "user/" + userId() + "?token=" + token()).has("backgroundImage");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The view shows what the image loader fetched for the profile's image on the server, at the address the app builds for its id. */
    private static boolean showsServerImage(ImageView view, String image, ImageType type) {
        // Builds the image address from the type and the id on the server record, looks it up in
        // the loader's disk cache, and compares pixels with sameAs; a missing field or cache entry
        // ends in an exception and false, so waitFor keeps trying.
        try {
            JsonObject profile = getJson(API + "user/" + userId() + "?token=" + token());
            File cached = ImageHelper.getDiskCache(view.getContext())
                    .get(new ImageUrlBuilder(type, profile.getAsJsonObject(image).get("id").getAsString()).getUrl());
            return cached.exists() && view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(cached.getPath()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The instanceof check comes first, so the casts run only while the profile is the top
     * activity; both images must match their server copies.
     */
    private static boolean showsServerImages(Phone phone) {
        return phone.top() instanceof CommunityProfileActivity
                && showsServerImage(((CommunityProfileActivity) phone.top()).headerImage, "backgroundImage", ImageType.FULLSCREEN)
                && showsServerImage(((CommunityProfileActivity) phone.top()).profileImage, "profileImage", ImageType.THUMB_SQUARE);
    }

    /** On the phone: the saved profile and header images show from the server after the save and after a new login; a removed one is gone. */
    @Test
    public void savedImagesShowAfterTheSaveAndANewLogin() throws Exception {
        String email = "bilder" + System.nanoTime() + "@example.org";
        Phone phone = signInOnPhone(email, "Moorweg-Hesepe-3", "Tjark");
        phone.tap("Bearbeiten");
        phone.tap("Profilbild aendern");
        phone.tap("Aus Bibliothek waehlen");
        phone.tap("default_user");
        phone.tap("Aus Bibliothek waehlen");
        phone.tap("Speichern");
        waitFor("images after the save", () -> showsServerImages(phone));

        // Logging out and back in makes the images load again for a new session, not only from the
        // just-saved state.
        phone.tap("Mehr");
        phone.tap("Abmelden");
        phone.tap("Community");
        phone.tap("Anmelden");
        // the login screen fills in the last address
        phone.tap("Passwort");
        phone.type("Moorweg-Hesepe-3");
        phone.tap("Anmelden");
        waitFor("images after a new login", () -> showsServerImages(phone));

        // the header image removed: the placeholder again, the profile image stays
        phone.tap("Bearbeiten");
        phone.tap("Profilbild aendern");
        phone.tap("Bild loeschen");
        phone.tap("Speichern");
        waitFor("header image removed", () -> {
            try {
                return !getJson(API + "user/" + userId() + "?token=" + token()).has("backgroundImage");
            } catch (Exception e) {
                return false;
            }
        });
        phone.tap("Bearbeiten");
        // After the header is removed, exactly one view shows the default_user drawable, and the
        // profile image still matches the server.
        assertEquals(phone.screen(), 1, java.util.Collections.frequency(phone.texts(), "(default_user)"));
        assertTrue(showsServerImage(((CommunityProfileActivity) phone.top()).profileImage, "profileImage", ImageType.THUMB_SQUARE));
    }

    @Test
    public void aQualificationFromTheServerShowsAndATickedLevelIsSaved() throws Exception {
        // The account is prepared on the server before the phone logs in, so the qualification can
        // only come from the server.
        String email = "quali" + System.nanoTime() + "@example.org";
        newAccount(email, "Torfstich-2025", "Hinrich");
        // a qualification stored on the server (as from the web) before the phone's first login
        JsonObject web = com.google.gson.JsonParser.parseString(http("POST", API + "community/login",
                "{\"username\":\"" + email + "\",\"password\":\"Torfstich-2025\",\"secret\":\"s\"}")[2]).getAsJsonObject();
        http("PUT", API + "user/" + web.get("user").getAsString() + "?token=" + web.get("token").getAsString(),
                "{\"outdoorQualifications\":[5021]}");

        Phone phone = AppOnPhone.boot();
        login(phone.top(), email, "Torfstich-2025");
        phone.tap("Community");
        phone.tap("Bearbeiten");
        // The qualification stored over HTTP appears on the edit screen as its level name.
        assertTrue(phone.screen(), phone.texts().contains("- Hike leader"));
        phone.tap("Qualifications");
        phone.tap("Wilderness first aid");
        phone.back();
        // Both ticked levels are joined with " / " in the summary line.
        assertTrue(phone.screen(), phone.screen().contains("- Wilderness first aid / - Hike leader"));
        // saved: both levels back from the server
        phone.tap("Speichern");
        waitFor("qualifications saved", () -> {
            try {
                // The server does not promise an order, so the pattern accepts both id orders.
                return getJson(API + "user/" + userId() + "?token=" + token()).get("outdoorQualifications").toString().matches("\\[(5012,5021|5021,5012)\\]");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
