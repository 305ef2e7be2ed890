/*
 * Stores PDF export options, namely whether pictures are included and the map scale, in
 * PDF_LAYOUT_PREFERENCES.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;

import de.mirorix.share.MapScale;

public class PdfLayoutPreferences extends BasePrefs {

    public PdfLayoutPreferences(Context context) {
        super(context, "PDF_LAYOUT_PREFERENCES");
    }

    public void savePdfLayout(boolean pictures, MapScale mapScale) {
        getPrefs().edit().putBoolean("pictures", pictures).putString("mapscale", mapScale.name()).apply();
    }

    public boolean isPicturesEnabled() {
        return getBoolean("pictures", true);
    }

    public MapScale getMapScale() {
        // Defaults to SCALE_1_25000. A stored name that matches no MapScale constant makes valueOf
        // throw IllegalArgumentException.
        return MapScale.valueOf(getString("mapscale", MapScale.SCALE_1_25000.name()));
    }
}
