/*
 * Callbacks for drawer events: open, close, stop and lock changes.
 */
package de.mirorix.views;

public interface DrawerEventListener {
	public void onOpen();
	public void onLockChanged(final boolean locked);
	public void onClose();
	public void onStop();
}
