/*
 * Callback invoked when a drawer has closed.
 */
package de.mirorix.views;

public interface OnDrawerCloseListener {
	void onDrawerClosed();
}
