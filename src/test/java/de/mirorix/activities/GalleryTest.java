package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.alpregio.Emsland.R;

import device.Phone;

/** J10: an object's thumbnails open the full-screen gallery pager on the tapped image. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void thumbnailOpensThePagerOnThatImage() {
        Phone phone = AppOnPhone.boot();
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(phone.top().getString(R.string.uri_scheme) + "://poi/1600001")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.settle();
        phone.tap("Bilder");
        GridView thumbnails = AppOnPhone.top(phone, DetailsTabActivity.class).findViewById(R.id.galleryGridView);
        thumbnails.performItemClick(thumbnails.getChildAt(1), 1, thumbnails.getItemIdAtPosition(1));
        phone.settle();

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
}
