/*
 * Prepares the files that a tour share attaches. ShareIntentBuilder.share runs it asynchronously
 * and then ShareIntentCallback. It writes the statistics file, saves an elevation image only when
 * one could be generated, sets the builder's tempFile to the external cache directory and exports
 * the GPX track there. createSendIntent reads tempFile, so this task has to finish first.
 */
package de.mirorix.share;

import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.images.ElevationImages;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.tracking.GpxExporter;
import de.mirorix.tracking.GpxFileExporter;

import java.io.File;

class ShareTourTask implements Runnable {

	final ShareIntentBuilder shareIntentBuilder;

	final DetailedTourOrPoi	poi;

	ShareTourTask(final ShareIntentBuilder intent_builder, final DetailedTourOrPoi poi) {
		shareIntentBuilder = intent_builder;

		this.poi = poi;
	}

	@Override
	public void run() {
		StatisticFileGenerator.generateStatistic(shareIntentBuilder.activity, this.poi);

		if (ElevationImages.generateElevationImage(shareIntentBuilder.activity, this.poi)) {
			ElevationImages.saveElevationImage(shareIntentBuilder.activity, this.poi);
		}

		shareIntentBuilder.tempFile = ExternalStorageDirectories
				.getExternalCacheDirectory(shareIntentBuilder.activity);
		final File gpxFile = GpxFileExporter.createGpxFile(shareIntentBuilder.tempFile, this.poi);
		GpxExporter.exportGpx(this.poi, gpxFile);
	}
}
