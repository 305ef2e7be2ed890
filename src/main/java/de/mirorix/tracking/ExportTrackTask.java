/*
 * Background task that saves a track in detail and then writes it as a GPX file in the tracks
 * directory. A track with no GPX filename gets one first.
 */
package de.mirorix.tracking;

import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.api.DetailedOoiStore;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.objects.GPXTrack;
import de.mirorix.util.DebugLog;
import de.mirorix.util.FileUtils;
import de.mirorix.util.TextHelper;

import java.io.File;

public class ExportTrackTask extends ActivityProgressTask<Void, Void, Void> {
    private GPXTrack track;
    
    public ExportTrackTask(GPXTrack track) {
        super(null);
        this.track = track;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        DebugLog.error(this.getClass(), "Exporting track in asynctask");
        String filename = track.getGpxFilename();
        // Only a blank filename is replaced. The name built from the tracks directory, the
        // generated base name and the gpx extension is stored on the track, so a later export
        // reuses it.
        if (!TextHelper.isNotBlank(filename)) {
            filename = FileUtils.uniqueFileName(ExternalStorageDirectories.getTracksDirectory(), track.generateFilename(), "gpx");
            track.setGpxFilename(filename);
        }
        if (DetailedOoiStore.saveDetailed(track)) {
            final File newFile = new File(ExternalStorageDirectories.getTracksDirectory(), filename + ".gpx");
            // An existing file with that name is deleted before export. Nothing is written when
            // saveDetailed returns false.
            if (newFile.exists()) {
                newFile.delete();
            }
            GpxExporter.exportGpx(track, newFile);
        }
        return null;
    }
}
