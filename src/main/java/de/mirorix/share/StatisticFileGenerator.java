package de.mirorix.share;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.OoiType;
import de.mirorix.conditions.GpxTrackStatistics;
import de.mirorix.util.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class for generating the statistic HTML file for a GPX track.
 */
public class StatisticFileGenerator {

    /**
     * Gets the statistic HTML file in the external cache directory.
     *
     * @param context The context to use.
     * @return The statistic file
     */
    public static File getStatisticFile(Context context) {
        // The name comes from a localized string plus ".html". Every generation reuses this one
        // path in the external cache.
        return new File(ExternalStorageDirectories.getExternalCacheDirectory(context), context.getString(R.string.Statistik) + ".html");
    }

    /**
     * Generates the statistic document, if possible.
     *
     * @param context     The context to use
     * @param detailedTour current detailed Tour or Poi
     * @return True, if the statistic document was successfully generated
     */
    public static synchronized boolean generateStatistic(final Context context, final DetailedTourOrPoi detailedTour) {
        // If external storage is not mounted, false is returned and no file is touched.
        if (ExternalStorageDirectories.isExternalStorageMounted()) {
            final File statisticFile = getStatisticFile(context);
            // Deleting first means a skipped or failed run never leaves statistics from an earlier
            // object behind.
            if (statisticFile.exists()) {
                statisticFile.delete();
            }
            // Only GPX tracks get statistics. Other objects return false with the old file already
            // removed.
            if (detailedTour.is(OoiType.TRACK) && detailedTour instanceof GPXTrack) {
                if (writeStatistic(context, statisticFile, detailedTour)) {
                    DebugLog.debug(StatisticFileGenerator.class, "Generated statistic file " + statisticFile.getAbsolutePath());
                    return true;
                }
                // Removes partial output after a failed write.
                statisticFile.delete();
                DebugLog.error(StatisticFileGenerator.class, "Failed to generate statistic file");
            }
        }
        return false;
    }

    /**
     * Writes the statistic document, if possible.
     *
     * @param context  The context to use
     * @param file The file to write to
     * @param detailedTour Current detailed tour or Poi
     * @return True, if the statistic document was successfully written
     */
    private static boolean writeStatistic(final Context context, final File file, final DetailedTourOrPoi detailedTour) {
        // Stays false unless the HTML was written and the writer closed.
        boolean srt = false;
        try {
            final FileWriter writer = new FileWriter(file);
            try {
                final GpxTrackStatistics gpxObjectStatistics = new GpxTrackStatistics(context, false);
                gpxObjectStatistics.load(detailedTour, null);
                // write to file
                writer.write(gpxObjectStatistics.getHtml());
            } finally {
                writer.close();
            }
            srt = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return srt;
    }

}
