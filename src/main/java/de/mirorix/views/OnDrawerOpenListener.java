/*
 * Callback invoked when a drawer has opened.
 */
package de.mirorix.views;

public interface OnDrawerOpenListener {
	void onDrawerOpened();
}
