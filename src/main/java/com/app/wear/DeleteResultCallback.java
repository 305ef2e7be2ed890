/*
 * Logs the URI of a finished delete and whether the data layer reported success. It does nothing
 * else with the result.
 */
package com.app.wear;

import android.util.Log;

import com.drasator.common.ResultCallback;

class DeleteResultCallback implements ResultCallback<Boolean> {
	final WearDataRequest wearRequest;

	DeleteResultCallback(WearDataRequest wear) {
		wearRequest = wear;
	}

	@Override
	public void onResult(Boolean result) {
		Log.d(this.getClass().getName(), "delete(): " + wearRequest.request.getUri() + " -> " + result);
	}
}
