/*
 * Callback that receives progress updates as an int.
 */
package de.mirorix.framework;

public interface ProgressListener {
    void onProgress(int progress);
}
