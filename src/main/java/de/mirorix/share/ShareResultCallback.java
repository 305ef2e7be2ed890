/*
 * Callback that is handed an ActivityResultListener through which activity results are delivered.
 */
package de.mirorix.share;

public interface ShareResultCallback {
    void onResult(ActivityResultListener listener);
}
