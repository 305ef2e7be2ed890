package de.mirorix.tracking;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.util.TextHelper;

import java.io.File;

/**
 * Names the GPX files of tours and tracks; {@link GpxExporter} writes them.
 */
public final class GpxFileExporter {

    private GpxFileExporter() {
    }

    /**
     * The GPX file for sharing an object, in the given directory; the same object always gets the same
     * file (named after the object, see TourOrPoi.generateFilename). Nothing is written here.
     */
    public static File createGpxFile(File dir, DetailedTourOrPoi ooi) {
        return new File(dir, ooi.generateFilename() + ".gpx");
    }

    /**
     * The GPX file of a recorded track in the given (tracks) directory: the file name the track keeps,
     * or the one made from the track when it has none.
     */
    public static File gpxFileFor(File dir, GPXTrack track) {
        final String name = TextHelper.isNotBlank(track.getGpxFilename()) ? track.getGpxFilename() : track.generateFilename();
        return new File(dir, name + ".gpx");
    }
}
