/*
 * Background job for the update check. It fetches version info through ApiCache off the main
 * thread, then on completion compares the server's version code with the installed one. The update
 * dialog is shown only when the server's code is higher.
 */
package de.mirorix.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.mirorix.activities.BaseActivity;
import de.mirorix.api.ApiCache;
import de.mirorix.objects.VersionInfo;

class VersionCheckTask extends com.drasator.common.AsyncJob {
	private BaseActivity activity;

	public VersionCheckTask(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	private int getCurrentVersionCode() {
		// Stays 0 if the package lookup fails, so any higher available version code then triggers
		// the dialog.
		int versionCode = 0;

		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		DebugLog.info(UpdateChecker.class, "current version code: " + versionCode);

		return versionCode;
	}

	protected VersionInfo fetchVersionInfo(Integer... params) {
		return ApiCache.getInstance(activity).getVersionInfo();
	}

	protected void onVersionInfoLoaded(VersionInfo versionInfo) {
		// A failed fetch arrives as null and is only logged; no dialog is shown.
		if (versionInfo == null) {
			DebugLog.debug(this.getClass(), "Getting version info failed.");
		} else {
			int availableVersionCode = versionInfo.getVersionCode();
			int currentVersionCode = getCurrentVersionCode();
			if (currentVersionCode < availableVersionCode) {
				UpdateChecker.showUpdateDialog(activity, versionInfo);
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchVersionInfo((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onVersionInfoLoaded((VersionInfo) result);
	}
}
