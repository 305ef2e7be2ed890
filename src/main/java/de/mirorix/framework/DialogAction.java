package de.mirorix.framework;

/**
 * Possible dialog result actions.
 * 
 */
public enum DialogAction {
	/**
	 * Reported to DialogActionListener.onDialogAction as the kind of result the dialog produced.
	 */
	POSITIVE, NEGATIVE, ITEM_SELECTED
}
