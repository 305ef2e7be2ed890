package de.mirorix.tools;

/**
 * Outcome of a {@link SendMailTask}.
 */
interface MailCallback {

    /** the mail could not be handed on; a string resource with the reason */
    void onError(int messageId);

    /** the mail was handed on */
    void onSuccess();
}
