package de.mirorix.framework;

import java.util.Timer;

/**
 * Specialised version of a {@link Timer} with the possibility to check whether the timer has been already cancelled.
 * 
 */
public class CancellableTimer extends Timer {
	/**
	 * Callers synchronize on the timer instance while reading this flag.
	 */
	private boolean cancelled = false;

	/**
	 * Returns whether the timer was already cancelled.
	 * 
	 * @return true if the timer was cancelled.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Cancels the timer. Further calls to {@link #isCancelled()} will return true.
	 */
	@Override
	public void cancel() {
		super.cancel();

		// Set only after super.cancel() has discarded the scheduled tasks.
		cancelled = true;
	}
}
