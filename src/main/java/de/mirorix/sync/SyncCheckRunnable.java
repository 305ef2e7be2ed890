package de.mirorix.sync;

/**
 * Checks whether any of the watched authorities is syncing and reports the result.
 */
class SyncCheckRunnable implements Runnable {

	final SyncStatusHandler owner;

	SyncCheckRunnable(final SyncStatusHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		boolean isSyncing = false;
		// The loop stops at the first syncing authority. The result then goes, in this order, to
		// the syncing flag, the status text and the listener, if one is set.
		for (final String authority : owner.owner.authorities) {
			if (SyncManager.isSyncing(authority)) {
				isSyncing = true;
				break;
			}
		}
		owner.owner.showSpinner(isSyncing);
		owner.owner.updateStatusText(isSyncing);
		if (owner.owner.listener != null) {
			owner.owner.listener.onResult(isSyncing);
		}
	}
}
