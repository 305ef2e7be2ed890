package de.mirorix.framework;

import android.app.Activity;
import android.content.Intent;

/**
 * Helper class for handling of activity results.
 * 
 */
public class ActivityResults {
	private static final String REFRESH_REQUEST_EXTRA_KEY = "REFRESH_REQUEST";

	/**
	 * Creates an intent which requests the caller to refresh its related data on the next update.
	 * 
	 * @return the created intent
	 */
	public static Intent createRefreshIntent() {
		// The result carries only the refresh flag; isRefreshResult checks for it.
		Intent intent = new Intent();
		intent.putExtra(REFRESH_REQUEST_EXTRA_KEY, true);
		return intent;
	}

	/**
	 * Returns whether the request was completed successfully.
	 * 
	 * @param resultCode
	 *            the result code to check
	 * @return true if the request was completed successfully
	 */
	public static boolean isResultOk(int resultCode) {
		// RESULT_CANCELED, and any custom result code, counts as not OK.
		return resultCode == Activity.RESULT_OK;
	}

	/**
	 * Returns whether the request was completed successfully and contains data.
	 * 
	 * @param resultCode
	 *            the result code to check
	 * @param data
	 *            the intent to check
	 * @return true if the request was completed successfully and the data intent is set
	 */
	public static boolean isOkWithData(int resultCode, Intent data) {
		// A null data intent counts as failure even when the result code is OK.
		return isResultOk(resultCode) && data != null;
	}

	/**
	 * Sets the result code to {@link Activity#RESULT_OK} if the current activity is called by another activity.
	 * 
	 * @param activity
	 *            the activity to set the result code to.
	 * @return true if the result code was set
	 */
	public static boolean setOkResultIfCalled(Activity activity) {
		// Without a calling activity the result would be discarded, so it is not set and false is
		// returned.
		boolean isCalled = isCalledByActivity(activity);
		if (isCalled) {
			activity.setResult(Activity.RESULT_OK);
		}
		return isCalled;
	}

	/**
	 * Sets the result code to {@link Activity#RESULT_OK} and an intent containing data if the current activity is called by another activity.
	 * 
	 * @param activity
	 *            the activity to set the result code to.
	 * @param data
	 *            the data to set
	 * @return true if the result code was set
	 */
	public static boolean setOkResultWithDataIfCalled(Activity activity, Intent data) {
		boolean isCalled = isCalledByActivity(activity);
		if (isCalled) {
			activity.setResult(Activity.RESULT_OK, data);
		}
		return isCalled;
	}

	/**
	 * Returns whether the activity result contains a refresh request.
	 * 
	 * @param resultCode
	 *            the result code to check
	 * @param data
	 *            the intent to check
	 * @return true if the result codes contains a refresh request
	 * @see #createRefreshIntent()
	 */
	public static boolean isRefreshResult(int resultCode, Intent data) {
		// isOkWithData runs first, so data is never dereferenced when it is null. A missing extra
		// is read as false.
		return isOkWithData(resultCode, data) && data.getBooleanExtra(REFRESH_REQUEST_EXTRA_KEY, false);
	}

	/**
	 * Sets the result code to {@link Activity#RESULT_OK} and an intent containing a refresh request if the current activity is called by another activity.
	 * 
	 * @param activity
	 *            the activity to set the result code to.
	 * @return true if the result code was set
	 */
	public static boolean setRefreshResultIfCalled(Activity activity) {
		// Uses a fresh intent on each call, so the result holds only the refresh flag.
		return setOkResultWithDataIfCalled(activity, createRefreshIntent());
	}

	/**
	 * Returns whether the supplied activity is called by another activity.
	 * 
	 * @param activity
	 *            the activity to check
	 * @return true if the supplied activity is called by another activity
	 */
	private static boolean isCalledByActivity(Activity activity) {
		// getCallingActivity is non-null only when this activity was started for a result. A null
		// activity returns false.
		return activity != null && activity.getCallingActivity() != null;
	}
}
