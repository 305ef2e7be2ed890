/*
 * Logs the URI of a finished put and whether it succeeded. It reads the request field of
 * WearDataRequest directly.
 */
package com.app.wear;

import android.util.Log;

import com.drasator.common.ResultCallback;

class SaveResultCallback implements ResultCallback<Boolean> {
	final WearDataRequest wearRequest;

	SaveResultCallback(WearDataRequest wear) {
		wearRequest = wear;
	}

	@Override
	public void onResult(Boolean result) {
		Log.d(this.getClass().getName(), "save(): " + wearRequest.request.getUri() + " -> " + result);
	}
}
