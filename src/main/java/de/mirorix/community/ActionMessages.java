/*
 * Turns the outcome of a community API call into the message to show for the action that made it.
 * resultFor asks messagesFor for the action's messages. Each factory builds a new instance holding
 * a success id, an error id and the CommunityStatus values that action knows. matchError then
 * compares a CUSTOM result's value with the message of each of those statuses. A match yields an
 * ActionResult built from that status; any other result keeps its own code with the action's two
 * fallback ids. Nothing is cached, so every call builds its objects afresh.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiResult;
import de.mirorix.api.ApiResultCode;

/**
 * Describes potentially known errors for individual community actions and
 * allows checking, if an error was expected.
 */
public final class ActionMessages {

	private int successMessageId;
	private int errorMessageId;
	/**
	 * Statuses whose message a CUSTOM result may carry for this action. It is empty for actions
	 * without specific known errors, so every CUSTOM result for them takes the fallback.
	 */
	private CommunityStatus[] knownErrors;


	/**
	 * For actions with no known errors: the empty array means matchError always ends in the
	 * fallback branch.
	 */
	private ActionMessages(final int successMessageId, final int errorMessageId) {
		this(successMessageId, errorMessageId, new CommunityStatus[0]);
	}

	private ActionMessages(final int successMessageId, final int errorMessageId, final CommunityStatus[] possibleErrors) {
		this.successMessageId = successMessageId;
		this.errorMessageId = errorMessageId;
		knownErrors = possibleErrors;
	}

	private ActionResult matchError(final ApiResult apiResult) {
		ActionResult result = null;

		// Only CUSTOM results are compared with the known statuses; for any other code the loop is
		// skipped. Example: a login result with code CUSTOM whose value equals the message of
		// WRONG_PASSWORD maps to that status.
		final boolean isCustomError = apiResult.getCode() == ApiResultCode.CUSTOM;
		if (isCustomError) {
			// The loop does not stop at a match, so if two statuses share a message the later one
			// in the array wins.
			for (final CommunityStatus status : knownErrors) {
				if (status.getMessage().equals(apiResult.getValue())) {
					result = new ActionResult(status);
				}
			}
		}

		// Reached with a non-CUSTOM code, or with a CUSTOM value that no known status matches; the
		// ActionResult then gets the code together with both ids.
		if (result == null) {
			result = new ActionResult(apiResult.getCode(), successMessageId, errorMessageId);
		}
		return result;
	}

	/**
	 * Used by the delete and comment callbacks to turn a failed ApiResult into the message id they
	 * report or show.
	 */
	public static ActionResult resultFor(final CommunityAction action, final ApiResult apiResult) {
		final ActionMessages messages = messagesFor(action);
		return messages.matchError(apiResult);
	}

	private static ActionMessages loginMessages() {
		// Login lists four server errors it can name; any other failure shows the
		// technical-problem text.
		return new ActionMessages(R.string.Erfolgreich_eingeloggt,
				R.string.Es_gab_ein_technisches_Problem_bei_der_Anmeldung, new CommunityStatus[] {
						CommunityStatus.LOGIN_WRONG_EMAIL, CommunityStatus.WRONG_PASSWORD, CommunityStatus.BAD_SECRET,
						CommunityStatus.ACCESS_LOCKED });
	}

	private static ActionMessages messagesFor(final CommunityAction action) {
		final ActionMessages actionMessages;
		// Switching on a null action throws. Actions without their own case get the load-data
		// texts; each of the ten current values has its own case.
		switch (action) {
		case LOGIN:
			actionMessages = loginMessages();
			break;
		case RESET_PASSWORD:
			actionMessages = resetPasswordMessages();
			break;
		case REGISTER:
			actionMessages = registerMessages();
			break;
		case ACTIVATION:
			actionMessages = activationMessages();
			break;
		case CHANGE_PASSWORD:
			actionMessages = changePasswordMessages();
			break;
		case UPDATE_PROFILE:
			actionMessages = updateProfileMessages();
			break;
		case NEW_CONDITION:
			actionMessages = newConditionMessages();
			break;
		case DELETE_CONDITION:
			actionMessages = deleteConditionMessages();
			break;
		case NEW_COMMENT:
			actionMessages = newCommentMessages();
			break;
		case DELETE_TOUR:
			actionMessages = deleteTourMessages();
			break;
		default:
			actionMessages = loadDataMessages();
			break;
		}
		return actionMessages;
	}

	private static ActionMessages resetPasswordMessages() {
		return new ActionMessages(R.string.Passwort_zurueckgesetzt,
				R.string.Das_Passwort_konnte_nicht_zurueckgesetzt_werden, new CommunityStatus[] {
						CommunityStatus.RESET_WRONG_EMAIL_MISSPELLED, CommunityStatus.RESET_WRONG_EMAIL,
						CommunityStatus.RESET_INVALID_HASH_KEY });
	}

	private static ActionMessages registerMessages() {
		return new ActionMessages(R.string.Erfolgreich_registriert, R.string.Registrierung_fehlgeschlagen_, new CommunityStatus[] {
				CommunityStatus.WRONG_EMAIL, CommunityStatus.ALREADY_REGISTERED });
	}

	private static ActionMessages activationMessages() {
		return new ActionMessages(R.string.Die_Email_zur_Aktivierung_wurde_versendet_,
				R.string.Die_Aktivierung_konnte_nicht_durchgefuehrt_werden);
	}

	private static ActionMessages changePasswordMessages() {
		return new ActionMessages(R.string.Das_neue_Passwort_wurde_erfolgreich_gesetzt_,
				R.string.Das_neue_Passwort_konnte_nicht_uebernommen_werden_, new CommunityStatus[] { CommunityStatus.WRONG_PASSWORD });
	}

	private static ActionMessages updateProfileMessages() {
		return new ActionMessages(R.string.Einstellungen_erfolgreich_geändert,
				R.string.Die_Einstellung_konnte_nicht_aktualisiert_werden_);
	}

	private static ActionMessages newConditionMessages() {
		return new ActionMessages(R.string.Die_aktuelle_Bedingung_wurde_erfolgreich_gesendet_,
				R.string.Beim_Senden_der_aktuellen_Bedingung_trat_ein_Fehler_auf_);
	}

	private static ActionMessages deleteConditionMessages() {
		return new ActionMessages(R.string.Die_aktuelle_Bedingung_wurde_erfolgreich_geloescht_,
				R.string.Die_aktuelle_Bedingung_konnte_nicht_geloescht_werden_);
	}

	private static ActionMessages newCommentMessages() {
		return new ActionMessages(R.string.Die_Daten_wurden_erfolgreich_gesendet_,
				R.string.Beim_Senden_der_Daten_trat_ein_Fehler_auf_);
	}

	private static ActionMessages deleteTourMessages() {
		return new ActionMessages(R.string.Die_Tour_wurde_erfolgreich_geloescht_,
				R.string.Die_Tour_konnte_nicht_geloescht_werden_);
	}

	private static ActionMessages loadDataMessages() {
		return new ActionMessages(R.string.Die_Daten_wurden_erfolgreich_geladen_,
				R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
	}

}
