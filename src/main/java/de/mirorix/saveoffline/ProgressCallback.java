package de.mirorix.saveoffline;

/**
 * The Interface ProgressCallback
 *
 * @param <V> The type of results that are passed with progress reports
 */
public interface ProgressCallback<V> {

    /**
     * called for progress reports.
     *
     * @param result The current result
     * @param position The current position
     * @param length The total length
     */
    void onProgress(V result, int position, int length);

    /**
     * returns true if the process was cancelled.
     *
     * @return true, if it is cancelled
     */
    boolean isCancelled2();
}
