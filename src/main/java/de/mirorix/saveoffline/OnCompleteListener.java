package de.mirorix.saveoffline;

/**
 * OfflineDownloadTask2 calls this after every run: success, failure, pause or cancel.
 */
public interface OnCompleteListener {
	void onComplete();
}
