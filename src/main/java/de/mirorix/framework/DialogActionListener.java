package de.mirorix.framework;

import android.content.Intent;

/**
 * Callback listener for dialog result actions.
 * 
 */
public interface DialogActionListener {
	/**
	 * Called when the dialog is finished and a result is selected.
	 * 
	 * @param eventId
	 *            the eventId specified at the dialog configuration.
	 * @param action
	 *            the dialog action which was invoked
	 * @param data
	 *            the result data passed from the dialog.
	 * @return true if the result was handled by the callback
	 */
	boolean onDialogAction(int eventId, DialogAction action, Intent data);
}
