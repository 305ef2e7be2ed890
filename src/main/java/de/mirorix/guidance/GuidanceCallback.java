/*
 * Stores each Boolean result in the dispatcher's lastResult field, then passes it on to the
 * wrapped callback if one is set.
 */
package de.mirorix.guidance;

import com.drasator.common.ResultCallback;

class GuidanceCallback implements ResultCallback<Boolean> {
	final GuidanceDispatcher outer;

	ResultCallback callback;

	GuidanceCallback(GuidanceDispatcher guidanceDispatcher, ResultCallback callback) {
		this.outer = guidanceDispatcher;
		this.callback = callback;
	}

	@Override
	public void onResult(Boolean result) {

		outer.lastResult = result;

		if (callback != null) {
			callback.onResult(result);
		}
	}
}
