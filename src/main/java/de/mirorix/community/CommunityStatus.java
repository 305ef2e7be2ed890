/*
 * Fixed set of community states, each pairing a server message text with the string resource shown
 * to the user. ActionResult uses NONE for plain API result codes.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Emsland.R;

public enum CommunityStatus {
	NONE("", 0),
	/**
	 * Differs from RESET_WRONG_EMAIL only in the spelling of its message text; both show the same
	 * resource.
	 */
	RESET_WRONG_EMAIL_MISSPELLED("username unkown", R.string.Die_Emailadresse_ist_falsch), 
	RESET_WRONG_EMAIL("username unknown", R.string.Die_Emailadresse_ist_falsch),  
	RESET_INVALID_HASH_KEY("hashkey invalid", R.string.Das_Passwort_konnte_nicht_zurueckgesetzt_werden), 
	LOGIN_WRONG_EMAIL("sth went wrong", R.string.Die_Emailadresse_ist_falsch), 
	BAD_SECRET("bad secret", R.string.Es_gab_ein_technisches_Problem_bei_der_Anmeldung), 
	ACCESS_LOCKED("user not active - accept tos", R.string.Account_nicht_aktiviert), 
	ALREADY_REGISTERED("email in use", R.string.Diese_EMail_ist_bereits_in_der_outdooractive_Community_registriert_), 
	WRONG_EMAIL("wrong email", R.string.Die_Emailadresse_ist_falsch), 
	WRONG_PASSWORD("wrong password", R.string.Das_Passwort_ist_falsch);

	private String message;
	private int messageResId;

	private CommunityStatus(String message, int messageResId) {
		this.message = message;
		this.messageResId = messageResId;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * For NONE this is 0, which Android never uses as a valid resource id, so ActionResult(NONE)
	 * yields message id 0.
	 */
	public int getMessageResId() {
		return messageResId;
	}

}
