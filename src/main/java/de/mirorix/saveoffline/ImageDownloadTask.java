/*
 * Worker that loads each queued image as a bitmap from its URL and stores it as a PNG in offline
 * storage under the image's cache key. openOutputFile also records the file path in the owning
 * job. Images that fail to load are skipped.
 */
package de.mirorix.saveoffline;

import android.graphics.Bitmap;

import de.mirorix.images.ImageHelper;
import de.mirorix.images.ImageUrlBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Queue;

class ImageDownloadTask extends WorkerPool<ImageUrlBuilder, Void> {
    final OoiOfflineJob owner;

    ImageDownloadTask(OoiOfflineJob owner, Queue<ImageUrlBuilder> queue) {
        super(queue);
        this.owner = owner;
    }

    @Override
    protected Void processItem(ImageUrlBuilder image) {
        Bitmap bitmap = ImageHelper.loadBitmap(image.getUrl());

        if (bitmap != null) {
            try {
                FileOutputStream fos = owner.openOutputFile(image.getCacheKey());
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
