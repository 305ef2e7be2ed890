/*
 * Drives the update check. checkForUpdate runs only when checking is enabled, a check is due and
 * the device is on Wi-Fi. It starts VersionCheckTask, which calls showUpdateDialog with dialog id
 * 7 when a newer version exists. The host activity passes the dialog result to
 * handleUpdateDialogResult. That method handles only id 7: it opens the store, falling back to a
 * web view, and stores the checkbox choice as the new check setting.
 */
package de.mirorix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.WebViewActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.objects.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UpdateChecker {
	public static void checkForUpdate(BaseActivity baseActivity) {
		if (Services.getAppPreferences().isCheckForUpdate()
		        && Services.getAppPreferences().isUpdateCheckDue() && NetworkUtils.isWifi()) {
			// The time is recorded when the task starts, whether or not the fetch later succeeds.
			Services.getAppPreferences().setLastUpdateCheckTime(System.currentTimeMillis());
			new VersionCheckTask(baseActivity).runOnPool(new Integer[0]);
		}
	}

	/**
	 * resultCode is the dialog id. The method returns false for any other id so callers can try
	 * other handlers. For id 7 it returns true even when the action is neither positive nor
	 * negative.
	 */
	public static boolean handleUpdateDialogResult(Activity activity, int resultCode, DialogAction action, Intent data) {
		switch (resultCode) {
		// dialog id of the update hint
		case 7: {
			boolean didCheckCheckbox = ItemSelectionIntents.getCheckboxResult(data);
			switch (action) {
			case NEGATIVE:
				// Ticking the checkbox turns future checks off; leaving it unticked turns them on.
				Services.getAppPreferences().setCheckForUpdate(!didCheckCheckbox);
				break;

			case POSITIVE:
				try {
					// The market: URI opens the store app. If no app handles it, the catch block
					// opens the same listing's web page in WebViewActivity.
					Intent marketIntent = new Intent(
					        Intent.ACTION_VIEW,
					        Uri.parse("market://details?id=" + activity.getPackageName()));
					DebugLog.info(UpdateChecker.class, "trying to start market activity");

					activity.startActivity(marketIntent);

				} catch (ActivityNotFoundException anfe) {
					Intent webViewIntent = new Intent(activity, WebViewActivity.class);

					try {
						webViewIntent.putExtra("url", URLDecoder.decode(
						        "https://play.google.com/store/apps/details?id="
						                + activity.getPackageName(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					try {
						DebugLog.info(UpdateChecker.class, "trying to start web view activity");
						activity.startActivity(webViewIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Services.getAppPreferences().setCheckForUpdate(!didCheckCheckbox);
				break;
			}
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * The change log, when present, is appended under a bold heading, and the HTML is rendered by
	 * Html.fromHtml. The id 7 must match the case in handleUpdateDialogResult.
	 */
	static void showUpdateDialog(BaseActivity activity, VersionInfo versionInfo) {
		String versionText = activity.getString(R.string.Neue_Version_verfuegbar);
		if (versionInfo.hasChangeLog()) {
			versionText += "<br/><br/><b>" + activity.getString(R.string.Neue_Funktionen) + "</b><br/>"
			        + versionInfo.getChangeLog();
		}

		activity.showCustomDialog(
		        7,
		        AlertDialogFragment.builder()
		                .setTitle(R.string.Update_verfügbar)
		                .setMessage(Html.fromHtml(versionText))
		                .setCancelable(true)
		                .setCheckboxText(R.string.Diesen_Hinweis_nicht_mehr_zeigen)
		                .setPositiveButton(R.string.Jetzt_aktualisieren)
		                .setNegativeButton(R.string.Spaeter)
		                .setShowCheckbox(true));
	}
}
