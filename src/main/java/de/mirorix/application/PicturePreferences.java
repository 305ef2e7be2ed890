/*
 * Stores whether pictures are also saved to the gallery, a setting that starts out true.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;

public class PicturePreferences extends BasePrefs {
    public PicturePreferences(Context context) {
        super(context, "PICTURES_PREFERENCES");
        // Seeding true on first construction means the getter's false default applies only while
        // the key is absent.
        if (!contains("save_pictures_to_gallery")) {
            setSavePicturesToGallery(true);
        }
    }

    public void setSavePicturesToGallery(boolean save) {
        putBoolean("save_pictures_to_gallery", save);
    }

    public boolean isSavePicturesToGallery() {
        return getBoolean("save_pictures_to_gallery", false);
    }
}
