package de.mirorix.saveoffline;

/**
 * OfflineFilesDownloadTask calls this only when the result is the single-file success message.
 */
public interface OnSuccessListener {
	void onSuccess();
}
