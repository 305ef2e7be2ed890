package de.mirorix.saveoffline;

/**
 * OfflineDownloadTask2 calls this only when the result is the single-file success message.
 */
public interface OnSuccessListener {
	void onSuccess();
}
