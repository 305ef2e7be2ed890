/*
 * Drives the share chooser end to end against the replacement server. The helper choose opens the
 * chooser for a tour, finds the labelled entry by walking the dialog's view tree with find, clicks
 * it and drains the main looper. The single test then checks three channels in turn on one host
 * activity: the mail send intent, the Facebook feed post kept by the Facebook class together with
 * its toast, and a Twitter sign-in driven on a booted phone. The access token saved by that
 * sign-in is then reused by a twitter4j client to read the posted status back from the server.
 */
package de.mirorix.share;

import static de.mirorix.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.activities.AppOnPhone;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.community.CommunityActivity;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import device.Phone;
import stubserver.ReplacementServer;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/** The share chooser with mail, Facebook (plain stand-in that takes the post) and Twitter (twitter4j against the server's OAuth and status API). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShareHelperTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class, before any test runs; the tour lookups and the Twitter pages
        // fetched during the test are answered by it.
        ReplacementServer.start();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given string exactly, or null when none does; contentEquals compares against any
     * CharSequence, so styled text still matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Opens the chooser for the tour and picks the entry with the label. */
    private static void choose(CommunityActivity host, DetailedTourOrPoi tour, int label) {
        // The chooser is shown as a dialog fragment; idling the main looper lets the fragment
        // transaction run, so the dialog exists before the search below.
        ShareHelper.share(host, tour);
        ShadowLooper.idleMainLooper();
        AlertDialogFragment chooser = null;
        // The loop keeps the last AlertDialogFragment in the manager's list; if there is none,
        // chooser stays null and the next line fails.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment) {
                chooser = (AlertDialogFragment) f;
            }
        }
        View entry = find(chooser.getDialog().getWindow().getDecorView(), host.getString(label));
        assertNotNull(host.getString(label), entry);
        // The matching label may sit inside a row that takes the clicks, so the walk climbs
        // parents until it reaches a clickable view.
        while (!entry.isClickable()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareByMailFacebookAndTwitter() throws Exception {
        CommunityActivity host = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        DetailedTourOrPoi tour = ApiCache.getInstance(host).getVerboseOois("1500001").iterator().next();

        // mail: a send intent with the tour's title and link (the tour's files go to the phone's external storage)
        choose(host, tour, R.string.via_Email);
        // The mail intent can be started after background work, so the test polls for it instead
        // of reading it right away.
        waitFor("mail intent", () -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        Intent mail = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull("mail intent", mail);
        // If the app wraps its send intent in a chooser, the real intent is in EXTRA_INTENT;
        // startsWith accepts both ACTION_SEND and ACTION_SEND_MULTIPLE.
        Intent send = Intent.ACTION_CHOOSER.equals(mail.getAction()) ? (Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT) : mail;
        assertTrue(send.getAction(), send.getAction().startsWith(Intent.ACTION_SEND));
        // The title may sit in the subject or in the body, so both are joined before the check.
        assertTrue(String.valueOf(send.getExtras()), String.valueOf(send.getStringExtra(Intent.EXTRA_SUBJECT)
                + send.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains(tour.getTitle()));

        // Facebook: the user signs in, the app posts the tour's name and link to the feed and reports it shared
        choose(host, tour, R.string.via_Facebook);
        waitFor("facebook answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(host.getString(R.string.Inhalt_geteilt_Facebook), ShadowToast.getTextOfLatestToast());
        List<String> posted = com.facebook.android.Facebook.posted();
        // The last recorded entry belongs to this share: "POST me/feed " followed by parameters
        // that must carry the tour's title as name and its share URL as link.
        String post = posted.get(posted.size() - 1);
        assertTrue(post, post.startsWith("POST me/feed ") && post.contains("name=" + tour.getTitle())
                && post.contains("link=" + ApiCache.getInstance(host).getShareUrl(tour)));

        // Twitter, on the phone: request token, Twitter's login page in the app's dialog (the phone's web view fetches
        // it from the server), the user signs in on it, access token, status with the image
        Phone phone = AppOnPhone.boot();
        phone.tap("Entdecken");
        phone.tap("Empfohlene Tour");
        phone.tap("Mit Freunden teilen");
        phone.tap(host.getString(R.string.via_Twitter));
        waitFor("twitter login page", () -> phone.texts().contains("Authorize app"));
        TwitterAuthDialog login = null;
        // The last shown TwitterAuthDialog holds the login; its web view must point at the
        // authorize page carrying the request token as oauth_token.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            login = d instanceof TwitterAuthDialog ? (TwitterAuthDialog) d : login;
        }
        String authUrl = login.webView.getUrl();
        assertTrue(authUrl, authUrl.startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
        // Screen name first, then password; the screen name is checked against the status author
        // at the end.
        phone.type("emsland_fan");
        phone.type("Hase-und-Ems");
        phone.tap("Authorize app");

        TwitterPreferences prefs = new TwitterPreferences(host);
        // The access token shows up in TwitterPreferences only after the authorization round trip
        // finishes, so the test polls for it.
        waitFor("access token", () -> prefs.loadToken() != null);
        AccessToken access = prefs.loadToken();
        ConfigurationBuilder conf = new ConfigurationBuilder().setOAuthConsumerKey(host.getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(host.getString(R.string.twitter_secret_key))
                .setOAuthAccessToken(access.getToken()).setOAuthAccessTokenSecret(access.getTokenSecret());
        Twitter twitter = new TwitterFactory(conf.build()).getInstance();
        // Errors from the server count as "not yet posted", so polling goes on until the status
        // appears or waitFor gives up.
        waitFor("status posted", () -> {
            try {
                return !twitter.getUserTimeline().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        List<Status> timeline = twitter.getUserTimeline();
        // The newest status comes first in the timeline: it must start with the tour title,
        // contain the share URL and belong to the user who signed in.
        String text = timeline.get(0).getText();
        assertTrue(text, text.startsWith(tour.getTitle()) && text.contains(ApiCache.getInstance(host).getShareUrl(tour)));
        assertEquals("emsland_fan", timeline.get(0).getUser().getScreenName());
    }
}
