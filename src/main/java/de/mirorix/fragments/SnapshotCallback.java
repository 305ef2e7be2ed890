/*
 * Completes the snapshot step of an offline save. When the map bitmap is ready, it removes the
 * layers passed in from MapLayerManager, turns the location display back on, and hands the bitmap
 * to a BitmapSaver run in the background.
 */
package de.mirorix.fragments;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;

import de.mirorix.maps.MapLayerManager;

import java.io.File;
import java.util.Set;

class SnapshotCallback implements SnapshotReadyCallback {

	final OfflineSaveFragment fragment;
	final BaseMapFragment baseMapFragment;
	final File snapshotFile;
	final Set layers;

	SnapshotCallback(OfflineSaveFragment f, Set layers, BaseMapFragment bmap, File snap) {
		fragment = f;
		this.layers = layers;
		baseMapFragment = bmap;
		snapshotFile = snap;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSnapshotReady(Bitmap bm) {

		MapLayerManager.getInstance().removeLayers(layers);

		// re-enable the location display
		baseMapFragment.getMapController().setMyLocationEnabled(true);

		com.drasator.common.AsyncRunner.runBackground(new BitmapSaver(this, bm));
	}
}
