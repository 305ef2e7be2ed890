/*
 * Turns either an API result code or a community status into a string resource id for the user
 * message, and keeps the status alongside it.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiResultCode;

public class ActionResult {
	private int messageId;
	private CommunityStatus status;

	public ActionResult(ApiResultCode result, int successMessageId, int errorMessageId) {
		this.status = CommunityStatus.NONE;
		// Only SUCCESS uses successMessageId. Network, HTTP and data failures map to fixed generic
		// messages, ignoring both ids passed in; for example, NO_NETWORK uses neither. Any other
		// code falls back to errorMessageId.
		switch(result) {
			case SUCCESS: this.messageId = successMessageId; break;
			case NO_NETWORK: this.messageId = R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_; break;
			case INVALID_HTTP: this.messageId = R.string.Es_gab_ein_technisches_Problem; break;
			case EMPTY_RESULT:  
			case NO_VALID_RESULT:
			case INTERNAL_ERROR: this.messageId = R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_; break;
			default:
				this.messageId = errorMessageId;
				break;
		}
	}

	public ActionResult(CommunityStatus status) {
		this.status = status;
		this.messageId = status.getMessageResId();
	}

	public int getMessageId() {
		return messageId;
	}

	public CommunityStatus getStatus() {
		return status;
	}

	/**
	 * Returns the status's raw server text, not the resource. For results built from an API code
	 * the status is NONE.
	 */
	public String getMessage() {
		return getStatus().getMessage();
	}
}
