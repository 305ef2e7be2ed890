/*
 * Exercises the community entry points against the replacement server: the splash screen's login,
 * CommunityActivity's login, registration and password-reset screens, and the login repeated at
 * app start. The first test runs as one long story in which each step depends on the server state
 * and stored preferences left by the step before: Marie's remembered login feeds the background
 * login, and the account registered there is then used for the password reset. Server state is
 * checked directly over HTTP with the stored token or a posted login, besides what the screens
 * show. The second test checks the message for an unknown address.
 */
package de.mirorix.community;

import static de.mirorix.community.CommunityTestSupport.dismissMessages;
import static de.mirorix.community.CommunityTestSupport.getJson;
import static de.mirorix.community.CommunityTestSupport.http;
import static de.mirorix.community.CommunityTestSupport.lastMailLink;
import static de.mirorix.community.CommunityTestSupport.shownMessageId;
import static de.mirorix.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.views.FloatingLabelLayout;
import de.mirorix.views.PasswordView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

import device.Phone;
import stubserver.ReplacementServer;

/** The community splash, CommunityActivity's screens against the replacement server, and the background login. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommunityActivityTest {

    /**
     * Base URL for direct server calls that check what the app stored, independent of the screens.
     */
    static final String API = "https://www.trailportal.example/api/";
    /**
     * An account the replacement server must already hold, since no test here registers it;
     * logging in as it stores user id u-100.
     */
    static final String MARIE = "marie.lueken@example.org";
    static final String MARIE_PASSWORD = "Deichblick-2025";

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    /**
     * Registration and login fields may be wrapped in a FloatingLabelLayout, so the text goes to
     * its inner EditText; otherwise the view itself must be an EditText, or the cast fails.
     */
    private static void type(CommunityActivity a, int id, String text) {
        View v = a.findViewById(id);
        (v instanceof FloatingLabelLayout ? ((FloatingLabelLayout) v).getEditText() : (EditText) v).setText(text);
    }

    private static void click(CommunityActivity a, int id) {
        View v = a.findViewById(id);
        // The failure message names the missing view by its resource entry name instead of a bare
        // number.
        assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
    }

    private static CommunityActivity start(Intent intent) {
        // setup() runs the activity through create, start and resume, so its first fragment is
        // already shown.
        ActivityController<CommunityActivity> c = Robolectric.buildActivity(CommunityActivity.class, intent).setup();
        return c.get();
    }

    @Test
    public void splashLoginRegisterActivateResetPasswordAndBackgroundLogin() throws Exception {
        // community splash: login opens the main menu with the login screen on top
        CommunitySplashActivity splash = Robolectric.buildActivity(CommunitySplashActivity.class).setup().get();
        // Login starts two activities in an order the test does not rely on: the one carrying
        // FIRST_FRAGMENT is the login screen, the other must be MainActivity.
        splash.findViewById(R.id.community_splash_btn_login).performClick();
        Intent first = Shadows.shadowOf(splash).getNextStartedActivity();
        Intent second = Shadows.shadowOf(splash).getNextStartedActivity();
        Intent loginIntent = first.hasExtra("FIRST_FRAGMENT") ? first : second;
        assertEquals(MainActivity.class.getName(), (loginIntent == first ? second : first).getComponent().getClassName());
        assertEquals(LoginMode.LOGIN, loginIntent.getSerializableExtra("FIRST_FRAGMENT"));

        // intro -> login; an empty field and a wrong password give the code's own messages
        CommunityActivity a = start(new Intent(splash, CommunityActivity.class));
        click(a, R.id.community_intro_login_button);
        // Fragment changes are not immediate, so the test waits until the login button exists
        // before clicking it.
        waitFor("login screen", () -> a.findViewById(R.id.community_login_login_button) != null);
        click(a, R.id.community_login_login_button);
        waitFor("empty field message", () -> shownMessageId(a) != 0);
        assertEquals(R.string.Bitte_gib_eine_Emailadresse_und_ein_Passwort_an, shownMessageId(a));
        // Clearing the message resets the shown id, so the next wait for a non-zero id detects
        // only the new message.
        dismissMessages(a);
        type(a, R.id.community_login_email_edit, MARIE);
        type(a, R.id.community_login_password_edit, "falsch-falsch");
        click(a, R.id.community_login_login_button);
        waitFor("wrong password message", () -> shownMessageId(a) != 0);
        assertEquals(R.string.Das_Passwort_ist_falsch, shownMessageId(a));
        dismissMessages(a);

        // the right password, remembered: token stored, the profile opens
        type(a, R.id.community_login_password_edit, MARIE_PASSWORD);
        ((Switch) a.findViewById(R.id.community_login_keepdata_switch)).setChecked(true);
        click(a, R.id.community_login_login_button);
        waitFor("login", a::isFinishing);
        CommunityPreferences prefs = Services.getCommunityPreferences();
        assertEquals("u-100", prefs.getUserId());
        // The stored token is accepted by the server and returns Marie's forename, showing the
        // login really stored a working token.
        assertEquals("Marie", getJson(API + "user/u-100?token=" + prefs.getToken()).get("forename").getAsString());
        assertEquals(CommunityProfileActivity.class.getName(),
                Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // background login on the app's next start: a new token from the stored (remembered) login
        String oldToken = prefs.getToken();
        Phone phone = new Phone();
        phone.restart();
        waitFor("background login", () -> !oldToken.equals(Services.getCommunityPreferences().getToken()));
        // Element 0 of http's result is the status code; a 200 shows the new token is valid.
        assertEquals("200", http("GET", API + "user/u-100?token=" + Services.getCommunityPreferences().getToken(), null)[0]);

        // register a new account: welcome screen, the activation mail, then log in through the mailed link
        String email = "neu" + System.nanoTime() + "@example.org";
        Intent register = new Intent(splash, CommunityActivity.class).putExtra("FIRST_FRAGMENT", LoginMode.REGISTER);
        CommunityActivity r = start(register);
        type(r, R.id.community_register_firstname_edit, "Gesa");
        type(r, R.id.community_register_lastname_edit, "Tiemann");
        type(r, R.id.community_register_email_edit, email);
        PasswordView pw = (PasswordView) r.findViewById(R.id.community_register_password_view);
        pw.setPassword("Ems-Ufer-77");
        pw.setPasswordRepeated("Ems-Ufer-77");
        ((CheckBox) r.findViewById(R.id.community_register_subscribe_checkbox)).setChecked(true);
        click(r, R.id.community_register_register_button);
        waitFor("welcome screen", () -> r.findViewById(R.id.welcome_request_confirmation) != null);
        // The activation link from the mail answers with a redirect; element 1 holds its target,
        // an app link that opens the phone on the login screen.
        String[] activation = http("GET", lastMailLink(email), null);
        assertEquals("302", activation[0]);
        assertEquals("emsland://community/activate", activation[1]);

        // the mail app opens the link on the phone
        phone.open(activation[1]);
        CommunityActivity l = AppOnPhone.top(phone, CommunityActivity.class);
        // the login screen shows the remembered login: the new one replaces it
        type(l, R.id.community_login_email_edit, email);
        type(l, R.id.community_login_password_edit, "Ems-Ufer-77");
        phone.tap("Anmelden");
        AppOnPhone.top(phone, CommunityProfileActivity.class);
        // A different user id proves the new account replaced the remembered one.
        assertNotEquals("u-100", Services.getCommunityPreferences().getUserId());

        // forgotten password: request the mail, open its link, set a new password, log in with it
        CommunityActivity p = start(new Intent(splash, CommunityActivity.class).putExtra("FIRST_FRAGMENT", LoginMode.LOGIN));
        type(p, R.id.community_login_email_edit, email);
        Shadows.shadowOf(p).clickMenuItem(R.id.community_login_menu_password);
        waitFor("request password screen", () -> p.findViewById(R.id.community_requestnewpassword_request_button) != null);
        type(p, R.id.community_requestnewpassword_email_edit, email);
        click(p, R.id.community_requestnewpassword_request_button);
        waitFor("back to login", () -> p.findViewById(R.id.community_login_login_button) != null);
        // The reset request leads the server to mail a link with a hash, which the phone then
        // opens to reach the new-password screen.
        String resetLink = lastMailLink(email);
        assertTrue(resetLink, resetLink.startsWith("emsland://community/resetpassword?hash="));

        phone.open(resetLink);
        phone.tap("Passwort");
        phone.type("Neues-Passwort-1");
        phone.tap("Passwort wiederholen");
        phone.type("Neues-Passwort-1");
        // The save button is tapped by its localised label, read from the resources, not by a
        // fixed text.
        phone.tap(phone.top().getString(R.string.Speichern));
        assertNotNull("login screen after the new password", phone.top().findViewById(R.id.community_login_login_button));
        // Posting the login directly checks both sides of the reset: the new password yields a
        // token (element 2 is the body), and the old password is now refused as wrong.
        String login = "{\"username\":\"" + email + "\",\"password\":\"Neues-Passwort-1\",\"secret\":\"s\"}";
        assertTrue(http("POST", API + "community/login", login)[2].contains("\"token\""));
        assertTrue(http("POST", API + "community/login", login.replace("Neues-Passwort-1", "Ems-Ufer-77"))[2]
                .contains("wrong password"));
    }

    @Test
    public void loginWithAnUnknownAddressSaysTheAddressIsWrong() {
        CommunityActivity a = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommunityActivity.class)
                .putExtra("FIRST_FRAGMENT", LoginMode.LOGIN));
        // A fresh nanoTime address is certain to be unknown to the server, so the login must fail
        // on the address, not the password.
        type(a, R.id.community_login_email_edit, "niemand" + System.nanoTime() + "@example.org");
        type(a, R.id.community_login_password_edit, MARIE_PASSWORD);
        click(a, R.id.community_login_login_button);
        waitFor("wrong address message", () -> shownMessageId(a) != 0);
        assertEquals(R.string.Die_Emailadresse_ist_falsch, shownMessageId(a));
    }
}
