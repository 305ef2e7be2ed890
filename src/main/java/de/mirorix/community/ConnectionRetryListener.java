/*
 * Host callback for a retry request, besides the progress reporting it inherits.
 */
package de.mirorix.community;

import de.mirorix.framework.ProgressListener;

public interface ConnectionRetryListener extends ProgressListener {
    void onRetry();
}
