package de.mirorix.saveoffline;

/**
 * OfflineFilesDownloadTask calls this after every run: success, failure, pause or cancel.
 */
public interface OnCompleteListener {
	void onComplete();
}
