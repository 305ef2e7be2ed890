/*
 * Counts Boolean results until the expected number arrives, then reports to the wrapped callback
 * whether every one was true.
 */
package de.mirorix.guidance;

import com.drasator.common.ResultCallback;

public class BarrierCallback implements ResultCallback<Boolean> {
	final GuidanceDispatcher outer;

	private int expectedCount;

	private boolean allSucceeded;

	private int receivedCount;

	private ResultCallback<Boolean> callback;

	public BarrierCallback(GuidanceDispatcher guidanceDispatcher,
			int expectedCount, ResultCallback callback) {
		this.outer = guidanceDispatcher;
		this.expectedCount = expectedCount;
		receivedCount = 0;
		allSucceeded = true;
		this.callback = callback;
	}

	@Override
	public void onResult(Boolean result) {
		receivedCount += 1;
		allSucceeded = allSucceeded && result;
		// Fires only on the exact count. With expectedCount 3, results true, false, true report
		// false once, and any extra results report nothing.
		if (callback != null && receivedCount == expectedCount) {
			callback.onResult(allSucceeded);
		}
	}
}
