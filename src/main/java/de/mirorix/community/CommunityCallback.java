/*
 * Reports a finished community action: success, or an error message resource id.
 */
package de.mirorix.community;

public interface CommunityCallback {

	void onSuccess();

	void onError(int errorMessageId);
}
