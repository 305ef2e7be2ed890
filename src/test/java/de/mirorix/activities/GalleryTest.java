package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.ImageList;
import de.mirorix.navigation.TourPlannerTarget;

import java.io.File;

import device.Phone;

/**
 * An object's thumbnails open the full-screen gallery pager on the tapped image; the tour planner's pictures (from
 * the phone's camera and gallery) open the image editor, whose edits and deletions go back into the planner's tour.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void thumbnailOpensThePagerOnThatImage() {
        Phone phone = AppOnPhone.boot();
        phone.open(phone.top().getString(R.string.uri_scheme) + "://poi/1600001");
        phone.tap("Bilder");
        phone.tap("item 2");

        GalleryActivity gallery = AppOnPhone.top(phone, GalleryActivity.class);
        assertEquals(2, gallery.pager.getAdapter().getCount());
        assertEquals(1, gallery.pager.getCurrentItem());
        String[] images = gallery.getIntent().getStringArrayExtra("extra_items");
        assertTrue(images[1], images[1].contains("3000020")); // the seed's second image of the palace
        String[] captions = gallery.getIntent().getStringArrayExtra("extra_descriptions");
        assertEquals("Clemenswerth Palace (2) (Emsland Touristik, Emsland Touristik)", captions[1]);
        gallery.pager.setCurrentItem(0);
        phone.settle();
        assertEquals(0, gallery.pager.getCurrentItem());
    }

    @Test
    public void imageEditorSavesIntoThePlannersTourOrDeletesThePicture() {
        Phone phone = AppOnPhone.boot();
        // a tour in the planner with two pictures: one from the phone's camera, one from its gallery
        Intent intent = new TourPlannerTarget().createIntent(RuntimeEnvironment.getApplication(), "Tourenplaner", null);
        TourPlanningTabActivity planner = (TourPlanningTabActivity) phone.start(intent);
        phone.tap("Bilder");
        phone.tap("Foto aufnehmen");
        phone.type("Moor");
        phone.tap("Speichern");
        phone.tap("Aus Bibliothek waehlen");
        phone.type("Ems");
        phone.tap("Speichern");
        File moor = new File(planner.buildTour().getImages().getImage(0).getUri().getPath());
        assertTrue(moor.toString(), moor.exists());

        // the second picture: a longer title, made the tour's main picture; leaving unsaved asks first
        phone.tap("item 2");
        EditImageActivity editor = AppOnPhone.top(phone, EditImageActivity.class);
        assertTrue(phone.texts().contains("[Ems]"));
        AppOnPhone.find(editor.findViewById(R.id.edit_image_title_edit), EditText.class).requestFocus();
        phone.type(" bei Lingen");
        phone.tap("Hintergrundbild aendern");
        phone.back();
        assertTrue(phone.screen(), phone.texts().contains("Eingabe abbrechen"));
        phone.tap("Nein");
        phone.tap("Speichern");
        ImageList saved = planner.buildTour().getImages();
        assertEquals("Ems bei Lingen", saved.getImage(1).getTitle());
        assertEquals(1, saved.getSelectedIndex());

        // the first picture deleted from its editor: gone from the tour, its file too
        phone.tap("item 1");
        phone.tap("Loeschen");
        phone.tap("Ja");
        AppOnPhone.top(phone, TourPlanningTabActivity.class);
        saved = planner.buildTour().getImages();
        assertEquals(1, saved.getCount());
        assertEquals("Ems bei Lingen", saved.getSelectedImage().getTitle());
        for (int i = 0; i < 50 && moor.exists(); i++) {
            phone.settle();
        }
        assertFalse(moor.exists());
    }
}
