/*
 * Writes a captured bitmap as a full-quality PNG to the owner's snapshot file, then recycles it.
 * As a Runnable it can be handed to another thread or executor.
 */
package de.mirorix.fragments;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class BitmapSaver implements Runnable {
    final SnapshotCallback owner;
    final Bitmap bitmap;

    BitmapSaver(SnapshotCallback owner, Bitmap result) {
        this.owner = owner;
        this.bitmap = result;
    }

    @Override
    public void run() {
        try {
            FileOutputStream fs = new FileOutputStream(owner.snapshotFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
            fs.close();
            // The bitmap is recycled only after a successful write. If opening or writing fails,
            // the exception is printed and the bitmap is left as is.
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
