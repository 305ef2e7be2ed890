/*
 * Controls Android's sync framework for the account stored in the community preferences and its
 * four fixed content provider authorities. enableSync and disableSync switch the providers'
 * syncable state and add or remove the account, and syncAll requests a sync of all four.
 * requestSyncWithExtras sends an expedited request only when credentials, network and data-use
 * preferences allow it; otherwise it records a pending flag for that authority. On a sync-now
 * request it registers one status listener, and StatusObserver clears both the flag and the
 * listener once none of the providers is syncing.
 */
package de.mirorix.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;
import android.os.Build;
import android.os.Bundle;

import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncManager {

	/**
	 * Handle returned by addStatusChangeListener, shared with StatusObserver in the same package.
	 * Null means no listener is registered. StatusObserver removes the listener and resets this
	 * field to null, which lets a later sync-now request register again.
	 */
	static Object statusListener = null;

	/**
	 * Enable sync for all content providers and add the account
	 */
	public static void enableSync() {
		// Without stored credentials, nothing changes.
		if (Services.getCommunityPreferences().hasCredentials()) {

			SyncManager.setProviderSyncable("de.mirorix.alpregio.Emsland.basketcontentprovider", true);
			SyncManager.setProviderSyncable("de.mirorix.alpregio.Emsland.mycommentscontentprovider", true);
			SyncManager.setProviderSyncable("de.mirorix.alpregio.Emsland.myconditionscontentprovider", true);
			SyncManager.setProviderSyncable("de.mirorix.alpregio.Emsland.mytourscontentprovider", true);

			SyncManager.addAccount(MyApplication.getAppContext(), SyncManager.getAccount());
		}
	}

	private static void addAccount(Context context, Account account) {
		// Get an instance of the Android account manager
		AccountManager accountManager = AccountManager.get(context);

		// Explicitly add the account to the system
		accountManager.addAccountExplicitly(account, null, null);
	}

	/**
	 * Sync a specific content provider
	 * 
	 * @param syncMode
	 *            Direction
	 * @param authority
	 *            content provider id
	 */
	protected static void requestSync(SyncMode syncMode, String authority) {
		requestSyncWithExtras(syncMode, authority, null);
	}

	/**
	 * Sync a specific content provider
	 * 
	 * @param syncMode
	 *            Direction
	 * @param authority
	 *            content provider id
	 * @param extras
	 *            content provider specific extra flags
	 */
	protected static void requestSyncWithExtras(SyncMode syncMode, String authority, Bundle extras) {

		boolean synchNow = Services.getCommunityPreferences().isMobileSyncException();

		// A request goes out only with credentials and a live or connecting network, and then only
		// on Wi-Fi, when mobile sync is allowed, or when a one-off sync-now exception is set.
		// Otherwise the else branch only marks the authority as having a pending sync.
		if (Services.getCommunityPreferences().hasCredentials() && NetworkUtils.isConnectedOrConnecting() && (NetworkUtils.isWifi() || Services.getCommunityPreferences().isAllowMobileSync() || synchNow)) {

			// The extras are copied, so the caller's bundle is not changed. syncAll passes the
			// same bundle to four calls, and each call adds sync_mode and the manual and expedited
			// flags to its own copy.
			final Bundle settingsBundle = extras != null ? new Bundle(extras) : new Bundle();

			/*
			 * Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
			 */
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

			settingsBundle.putString("sync_mode", syncMode.name());

			ContentResolver.requestSync(SyncManager.getAccount(), authority, settingsBundle);

			// The listener is only needed for an explicit sync-now request. It clears the
			// sync-now request once all four providers are idle.
			if (synchNow) {
				registerStatusListener();
			}
		} else {
			Services.getCommunityPreferences().setHasPendingSync(authority, true);
		}
	}

	private static void setProviderSyncable(String authority, boolean syncable) {
		Account account = getAccount();

		// A running sync is cancelled first, so no sync continues after the provider is marked not
		// syncable (0).
		if (!syncable) {
			ContentResolver.cancelSync(account, authority);
		}

		ContentResolver.setIsSyncable(account, authority, syncable ? 1 : 0);
	}

	public static boolean isSyncing(String authority) {
		Set<String> authorities = new HashSet<String>();
		authorities.add(authority);
		return isAnySyncing(authorities);
	}

	private static boolean isAnySyncing(Set<String> authorities) {

		Account account = getAccount();

		// Without an account nothing counts as syncing. Only syncs for this account and one of the
		// given authorities match.
		if (account != null) {
			List<SyncInfo> list = ContentResolver.getCurrentSyncs();
			for (SyncInfo si : list) {
				if (si.account.equals(account) && authorities.contains(si.authority)) {
					return true;
				}
			}
		}

		return false;
	}

	public static void disableSync() {
		if (Services.getCommunityPreferences().hasCredentials()) {

			SyncManager.setProviderSyncable("de.mirorix.alpregio.Emsland.basketcontentprovider", false);
			SyncManager.setProviderSyncable("de.mirorix.alpregio.Emsland.mycommentscontentprovider", false);
			SyncManager.setProviderSyncable("de.mirorix.alpregio.Emsland.myconditionscontentprovider", false);
			SyncManager.setProviderSyncable("de.mirorix.alpregio.Emsland.mytourscontentprovider", false);

			SyncManager.removeAccount(MyApplication.getAppContext(), SyncManager.getAccount());
		}
	}

	@SuppressLint("NewApi")
	private static void removeAccount(Context context, Account account) {
		AccountManager accountManager = AccountManager.get(context);

		// The four-argument removeAccount exists from API 22 onward, and older devices use the
		// three-argument form.
		if (Build.VERSION.SDK_INT < 22) {
			accountManager.removeAccount(account, null, null);
		} else {
			accountManager.removeAccount(account, null, null, null);
		}
	}

	public static void syncAll() {

		// If any of the four providers is already syncing, the whole request is skipped and only
		// logged, so repeated calls do not queue duplicate syncs.
		if (!isSyncingContent()) {

			final Bundle settingsBundle = new Bundle();

			// indicate synchronization start time
			settingsBundle.putLong("sync_start_timestamp", System.currentTimeMillis());

			SyncManager.requestSyncWithExtras(SyncMode.ALL, "de.mirorix.alpregio.Emsland.basketcontentprovider", settingsBundle);
			SyncManager.requestSyncWithExtras(SyncMode.ALL, "de.mirorix.alpregio.Emsland.mycommentscontentprovider", settingsBundle);
			SyncManager.requestSyncWithExtras(SyncMode.ALL, "de.mirorix.alpregio.Emsland.myconditionscontentprovider", settingsBundle);
			SyncManager.requestSyncWithExtras(SyncMode.ALL, "de.mirorix.alpregio.Emsland.mytourscontentprovider", settingsBundle);
		} else {
			DebugLog.debug(SyncManager.class, "synchronizing still in progress");
		}
	}

	public static boolean isSyncingContent() {

		Set<String> authorities = new HashSet<String>();

		authorities.add("de.mirorix.alpregio.Emsland.basketcontentprovider");
		authorities.add("de.mirorix.alpregio.Emsland.mycommentscontentprovider");
		authorities.add("de.mirorix.alpregio.Emsland.myconditionscontentprovider");
		authorities.add("de.mirorix.alpregio.Emsland.mytourscontentprovider");

		return isAnySyncing(authorities);
	}

	public static void cancelAllSync() {
		// A null authority cancels the account's syncs for every authority.
		ContentResolver.cancelSync(getAccount(), null);
	}

	private static void registerStatusListener() {
		// The null check keeps at most one listener registered, however many sync-now requests
		// arrive before the providers go idle.
		if (statusListener == null) {
			statusListener = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, new StatusObserver());
		}
	}

	private static Account getAccount() {
		return Services.getCommunityPreferences().getAccount();
	}
}
