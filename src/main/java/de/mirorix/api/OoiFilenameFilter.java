/*
 * Accepts only the file name that the given object reports for the given language, picking its
 * exact cached file out of a directory listing.
 */
package de.mirorix.api;

import de.mirorix.objects.Ooi;

import java.io.File;
import java.io.FilenameFilter;

final class OoiFilenameFilter implements FilenameFilter {

    final Ooi ooi;
    final String language;

    OoiFilenameFilter(final Ooi ooi, final String language) {
        this.ooi = ooi;
        this.language = language;
    }

    @Override
    public boolean accept(final File dir, final String filename) {
        return filename.equals(ooi.getFilename(language));
    }
}
