/*
 * Drives the comment form end to end against the replacement server, which is started once for the
 * class and shared by both tests. The first test logs in through CommunityActivity and follows an
 * addcomment URL into CommentActivity. It checks the empty-form message, fills rating, text and a
 * gallery photo, sends, and reads object 1500004 back from ApiCache to find the comment. The
 * second reaches the same form by taps on a sized phone screen and sets the rating by touching the
 * bar at a screen position.
 */
package de.mirorix.community;

import static de.mirorix.community.CommunityTestSupport.login;
import static de.mirorix.community.CommunityTestSupport.newAccount;
import static de.mirorix.community.CommunityTestSupport.signInOnPhone;
import static de.mirorix.community.CommunityTestSupport.shownMessageId;
import static de.mirorix.community.CommunityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.fragments.PhotoSelectionFragment;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routing.RouteTestSupport;
import de.mirorix.views.FloatingLabelLayout;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import de.mirorix.activities.AppOnPhone;
import device.OtherApps;
import device.Phone;
import stubserver.ReplacementServer;

/** A comment with rating, text and a photo, from the page's addcomment link to the server and back onto the object's page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommentActivityTest {

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    @Test
    public void commentReachesTheServerAndTheObjectsPage() throws Exception {
        // The nanoTime suffix gives each run a new address, so repeated runs against the same
        // server never register the same account twice.
        String email = "kommentar" + System.nanoTime() + "@example.org";
        newAccount(email, "Radweg-Ems-1", "Frauke");
        CommunityActivity host = Robolectric.buildActivity(CommunityActivity.class,
                new Intent().putExtra("FIRST_FRAGMENT", LoginMode.LOGIN)).setup().get();
        login(host, email, "Radweg-Ems-1");

        // the object page's link opens the comment form
        UrlActionHandler.handleUrl(host, "addcomment://8982002/1500004");
        // handleUrl does not open the form itself but starts an activity, so the test builds
        // CommentActivity from exactly the intent the handler produced, with whatever extras it
        // carried.
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();

        // nothing entered: the code's own message
        Shadows.shadowOf(a).clickMenuItem(R.id.send_menu_item);
        // The message appears asynchronously, so the test polls for a non-zero message id before
        // comparing it with the expected string resource.
        waitFor("empty comment message", () -> shownMessageId(a) != 0);
        assertEquals(R.string.Bitte_gib_mindestens_eine_Bewertung_einen_Kommentar_oder_ein_Foto_ein_, shownMessageId(a));
        // The message is cleared here so that a later read of the shown message id does not pick
        // up this one.
        CommunityTestSupport.dismissMessages(a);

        // rating, text and a photo from the phone's gallery
        ((RatingBar) a.findViewById(R.id.comment_rating_bar)).setRating(4);
        android.view.View d = a.findViewById(R.id.comment_description_edit);
        (d instanceof FloatingLabelLayout ? ((FloatingLabelLayout) d).getEditText() : (EditText) d)
                .setText("Frisch gemähter Deich, gut zu fahren.");
        PhotoSelectionFragment photos = (PhotoSelectionFragment) a.getSupportFragmentManager().findFragmentByTag("PhotoFragment");
        assertNotNull(photos);
        // The gallery button is found by its empty text inside its container view, and the
        // resulting pick intent is answered by OtherApps as the gallery would answer it.
        RouteTestSupport.tap(RouteTestSupport.findText(a.findViewById(R.id.photo_selection_open_gallery_button), ""));
        Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, OtherApps.answer(a, pick));
        Intent title = Shadows.shadowOf(a).getNextStartedActivity();
        // If the fragment starts a further screen after the pick, its answer is delivered straight
        // to the fragment with a title; if none was started, the pick alone must add the photo.
        if (title != null) {
            photos.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("title", "Deich bei Lathen"));
        }
        // Exactly one image proves the gallery answer reached the fragment.
        assertEquals(1, photos.getImages().getCount());

        Shadows.shadowOf(a).clickMenuItem(R.id.send_menu_item);
        waitFor("comment sent", a::isFinishing);

        // the object's page now carries the comment with its author, rating and photo
        DetailedTourOrPoi tour = ApiCache.getInstance(a).getFullOois("1500004").iterator().next();
        // If the same text was posted more than once, the loop keeps the last matching comment.
        Comment mine = null;
        for (Comment c : tour.getComments()) {
            if (c.getDescription().equals("Frisch gemähter Deich, gut zu fahren.")) {
                mine = c;
            }
        }
        assertNotNull("comment on the page", mine);
        assertEquals(4, mine.getAssessment());
        // The expected author is the forename passed to newAccount followed by "Test".
        assertEquals("Frauke Test", mine.getAuthorName());
        assertTrue(mine.hasGalleryImages());
    }

    /** On the phone (the device stand-in's screen): 4 stars touched on the rating bar (its fourth star as a shot shows it) and a comment. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void fourStarsTappedOnTheRatingBar() throws Exception {
        String email = "sterne" + System.nanoTime() + "@example.org";
        Phone phone = signInOnPhone(email, "Speicherbecken-4", "Hauke");
        phone.back();
        phone.tap("Entdecken");
        phone.tap("Top-Tipps");
        phone.tap("Trips with children");
        phone.tap("Alle Regionen");
        phone.tap("Geeste Reservoir Circular Walk");
        phone.tap("Bewerten Kommentieren Foto");
        AppOnPhone.top(phone, CommentActivity.class);
        // A screen position as x and y, meant for the 360×640 dp xhdpi screen fixed by @Config;
        // the assessment of 4 checked below shows where it landed.
        phone.tap("368 250");
        phone.tap("Kommentar");
        phone.type("Vier Sterne für den Rundweg.");
        phone.tap("Senden");
        // Sending is done once the phone's visible texts include the new comment, meaning the page
        // shows it again.
        waitFor("comment sent", () -> phone.texts().toString().contains("Vier Sterne für den Rundweg."));
        Comment mine = null;
        // The walk reached through the menus is read back as object 1500004, the same object the
        // first test comments on.
        for (Comment c : ApiCache.getInstance(phone.top()).getFullOois("1500004").iterator().next().getComments()) {
            if (c.getDescription().equals("Vier Sterne für den Rundweg.")) {
                mine = c;
            }
        }
        assertNotNull("comment on the page", mine);
        assertEquals(4, mine.getAssessment());
    }
}
