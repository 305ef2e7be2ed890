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
import android.webkit.WebView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.community.CommunityActivity;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.objects.DetailedTourOrPoi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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

import stubserver.ReplacementServer;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/** J30: the share chooser with mail, Facebook (plain stand-in that takes the post) and Twitter (twitter4j against the server's OAuth and status API). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShareHelperTest {

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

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
        ShareHelper.share(host, tour);
        ShadowLooper.idleMainLooper();
        AlertDialogFragment chooser = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment) {
                chooser = (AlertDialogFragment) f;
            }
        }
        View entry = find(chooser.getDialog().getWindow().getDecorView(), host.getString(label));
        assertNotNull(host.getString(label), entry);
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
        waitFor("mail intent", () -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        Intent mail = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull("mail intent", mail);
        Intent send = Intent.ACTION_CHOOSER.equals(mail.getAction()) ? (Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT) : mail;
        assertTrue(send.getAction(), send.getAction().startsWith(Intent.ACTION_SEND));
        assertTrue(String.valueOf(send.getExtras()), String.valueOf(send.getStringExtra(Intent.EXTRA_SUBJECT)
                + send.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains(tour.getTitle()));

        // Facebook: the user signs in, the app posts the tour's name and link to the feed and reports it shared
        choose(host, tour, R.string.via_Facebook);
        waitFor("facebook answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(host.getString(R.string.Inhalt_geteilt_Facebook), ShadowToast.getTextOfLatestToast());
        List<String> posted = com.b.a.c_2.posted();
        String post = posted.get(posted.size() - 1);
        assertTrue(post, post.startsWith("POST me/feed ") && post.contains("name=" + tour.getTitle())
                && post.contains("link=" + ApiCache.getInstance(host).getShareUrl(tour)));

        // Twitter: request token, Twitter's login page (the user signs in there), access token, status with the image
        choose(host, tour, R.string.via_Twitter);
        waitFor("twitter login page", () -> ShadowDialog.getLatestDialog() instanceof TwitterAuthDialog);
        TwitterAuthDialog login = (TwitterAuthDialog) ShadowDialog.getLatestDialog();
        String authUrl = Shadows.shadowOf(login.webView).getLastLoadedUrl();
        assertTrue(authUrl, authUrl.startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
        String token = authUrl.substring(authUrl.indexOf('=') + 1);
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.twitter.com/oauth/authorize").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("oauth_token=" + token + "&session%5Busername_or_email%5D=emsland_fan&session%5Bpassword%5D="
                    + URLEncoder.encode("Hase-und-Ems", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, c.getResponseCode());
        String callback = c.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("twitterapp://connect?oauth_token=" + token + "&oauth_verifier="));
        assertTrue(Shadows.shadowOf(login.webView).getWebViewClient().shouldOverrideUrlLoading(login.webView, callback));

        TwitterPreferences prefs = new TwitterPreferences(host);
        waitFor("access token", () -> prefs.loadToken() != null);
        AccessToken access = prefs.loadToken();
        ConfigurationBuilder conf = new ConfigurationBuilder().setOAuthConsumerKey(host.getString(R.string.twitter_consumer_key))
                .setOAuthConsumerSecret(host.getString(R.string.twitter_secret_key))
                .setOAuthAccessToken(access.getToken()).setOAuthAccessTokenSecret(access.getTokenSecret());
        Twitter twitter = new TwitterFactory(conf.build()).getInstance();
        waitFor("status posted", () -> {
            try {
                return !twitter.getUserTimeline().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        List<Status> timeline = twitter.getUserTimeline();
        String text = timeline.get(0).getText();
        assertTrue(text, text.startsWith(tour.getTitle()) && text.contains(ApiCache.getInstance(host).getShareUrl(tour)));
        assertEquals("emsland_fan", timeline.get(0).getUser().getScreenName());
    }
}
