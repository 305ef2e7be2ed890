package de.mirorix.community;

import android.app.Activity;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.bundles.LoginData;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.objects.TourOrPoi;

public class CommunityActions {

	/**
	 * Logs in to the community API with the stored login data, if automatic
	 * login is possible.
	 * 
	 * @param activity
	 *            Activity used for the API task.
	 */
	public static void loginIfNeeded(final Activity activity) {
		// Does nothing unless the community feature is enabled. Every start logs in anew, so the
		// stored token is renewed.
		if (AppConfig2.hasCommunity()) {
			final CommunityBundles communityBundles = new CommunityBundles();
			final LoginData loginData = communityBundles.getLoginData();
			// Logs in automatically only when the stored LoginData allows it. The result is only
			// logged by BackgroundLoginListener.
			if (loginData.canAutoLogin()) {
				final CommunityUrls communityUrls = new CommunityUrls(activity);
				final CommunityApiTask task = new CommunityApiTask(activity, communityUrls, new BackgroundLoginListener());
				task.login(loginData.getUsername(), loginData.getPassword());
			}
		}
	}

	/**
	 * Deletes the TourOrPoi from server. After the action, the specified
	 * listener gets notified.
	 * 
	 * @param tour
	 *            TourOrPoi that was selected.
	 * @param activity
	 *            Activity to display progress.
	 * @param listener
	 *            The listener that gets notified afterwards (e.g. to notify
	 *            other data listeners about the change).
	 */
	public static void deleteTour(final TourOrPoi tour, final Activity activity, final CommunityCallback listener) {
		final CommunityUrls communityUrls = new CommunityUrls(activity);
		final CommunityApiTask task = new CommunityApiTask(activity, communityUrls, new DeleteTourCallback(listener));
		// The progress text is shown while the API task runs.
		task.setProgressMessage(R.string._Wird_geloescht___);
		task.deleteTour(tour.getId());
	}

	/**
	 * Deletes a condition from server.
	 * 
	 * @param uri
	 *            Entry to delete.
	 * @param activity
	 *            Activity to display progress.
	 * @param listener
	 *            The listener that gets notified afterwards (e.g. to notify
	 *            other data listeners about the change).
	 */
	public static void deleteCondition(final String uri, final Activity activity, final CommunityCallback listener) {
		final CommunityUrls communityUrls = new CommunityUrls(activity);
		final CommunityApiTask task = new CommunityApiTask(activity, communityUrls, new DeleteConditionCallback(listener));
		task.setProgressMessage(R.string._Wird_geloescht___);
		task.deleteCondition(uri);
	}

	/**
	 * Only the positive answer triggers the actual deletion through ConfirmDeleteListener.
	 */
	public static void confirmDeleteCondition(final String uri, final BaseActivity activity) {
		activity.showDialogWithListener(AlertDialogFragment.builder().setTitleId(R.string.Aktuelle_Bedingung)
				.setMessageId(R.string.Soll_die_aktuelle_Bedingung_wirklich_geloescht_werden_)
				.setPositiveButtonId(R.string.Ja).setNegativeButtonId(R.string.Nein), new ConfirmDeleteListener(uri, activity));
	}

	/**
	 * When finishAfter is true, any answer to the dialog finishes the activity with a refresh
	 * result.
	 */
	static void showResultDialog(final boolean finishAfter, final int messageId, final BaseActivity activity) {
		activity.showDialogWithListener(AlertDialogFragment.builder().setMessageId(messageId).setPositiveButtonId(R.string.ok),
				new ReturnToHomeListener(finishAfter, activity));
	}

	/**
	 * Unlike deleteCondition, the outcome is shown in a dialog rather than passed to a
	 * CommunityCallback. Success closes the activity.
	 */
	static void performDeleteCondition(final String uri, final BaseActivity activity) {
		final CommunityUrls communityUrls = new CommunityUrls(activity);
		final CommunityApiTask task = new CommunityApiTask(activity, communityUrls, new DeleteConditionResultCallback(
				activity));
		task.setProgressMessage(R.string._Wird_geloescht___);
		task.deleteCondition(uri);
	}

}
