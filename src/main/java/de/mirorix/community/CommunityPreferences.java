/*
 * Keeps the community user's session and sync bookkeeping in one preferences store: login id,
 * token, email and secret, profile names, per-provider sync ranges and pending flags, mobile-sync
 * choices and a briefly remembered new tour. saveLogin writes the token and login time that
 * hasCredentials and isRecentlyLoggedIn read. clearUserData undoes the login part and zeroes the
 * sync ranges of the four app providers. Sync keys are built from a pattern plus the provider id,
 * so writers and readers must use the same patterns. The four provider ids are repeated in
 * clearUserData, getLatestSyncEnd and hasAnyPendingSync.
 */
package de.mirorix.community;

import android.accounts.Account;
import android.content.Context;
import android.text.format.DateUtils;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.util.DebugLog;
import de.mirorix.util.TextHelper;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import com.drasator.common.BasePrefs;

public class CommunityPreferences extends BasePrefs {
	public CommunityPreferences(final Context context) {
		super(context, "COMMUNITY_USER_PREFERENCES");
	}

	/**
	 * The latest end among the providers, in any order: (3,20) and (5,50) give 50. An empty
	 * collection gives Long.MIN_VALUE, and unsynced providers count as start 0, end 0.
	 */
	public long latestSyncEndOf(Collection<String> providerIds) {
		long maxEnd = Long.MIN_VALUE;

		for (String providerId : providerIds) {
			long range[] = getSyncRange(providerId);
			final long end = range[1];
			if (end > maxEnd) {
				maxEnd = end;
			}
		}
		return maxEnd;
	}

	public String syncStatusText(final Context context, Collection<String> providers) {
		final long maxEnd = latestSyncEndOf(providers);
		String statusText = context.getString(R.string.Zuletzt_synchronisiert) + ": ";
		// Only values above zero are formatted. An empty provider set gives Long.MIN_VALUE and
		// never-synced providers give 0, so both show the unknown text. Example: ends 0 and 0 give
		// "unknown"; ends 0 and a stored time show that time as a numeric date with time.
		statusText += maxEnd > 0 ? DateUtils.formatDateTime(context, maxEnd, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE
				| DateUtils.FORMAT_ABBREV_ALL) : context.getString(R.string.unbekannt);
		return statusText;
	}

	public void saveUser(final CommunityUser user) {
		putString("fullname", user.getFullName());
		putString("sourcename", user.getSourceName());
	}

	/**
	 * Overwrites both ends for the provider. getSyncRange reads the same key patterns with 0 as
	 * default, and clearUserData writes 0, 0 here.
	 */
	public void saveSyncRange(final String providerId, final long start, final long end) {
		putLong(format("lastsync_start_%s", providerId), start);
		putLong(format("lastsync_end_%s", providerId), end);
	}

	public void saveLogin(final String username, final JSONObject result) {
		// The login time feeds isRecentlyLoggedIn. optString gives an empty string for a missing
		// field, so an answer without user or token leaves hasCredentials false.
		putLong("lastlogin", System.currentTimeMillis());
		putString("userid", result.optString("user"));
		putString("token", result.optString("token"));
		putString("email", username);
	}

	public void setAllowMobileSync(final boolean newValue) {
		putBoolean("allowmobilesync", newValue);
	}

	public void setMobileSyncException(final boolean userAllowsSync) {
		DebugLog.debug(CommunityPreferences.class, "Sync: set mobileSyncException to " + userAllowsSync);
		putBoolean("mobilesyncexception", userAllowsSync);
	}

	public boolean isRecentlyLoggedIn() {
		final long lastLogin = getLong("lastlogin", 0);
		// True only when both credentials exist and the last login is under one hour old. Example:
		// a login 30 minutes ago counts and one 61 minutes ago does not. After clearUserData
		// lastlogin is 0, so the result is false.
		return hasCredentials() && System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS < lastLogin;
	}

	public void setHasPendingSync(final String providerId, final boolean hasNewSyncData) {
		putBoolean(format("has_pending_sync_data_%s", providerId), hasNewSyncData);
	}

	public void setShowSyncTracksHint(final boolean value) {
		putBoolean("show_sync_tracks_without_activity_hint", value);
	}

	public boolean hasCredentials() {
		return TextHelper.isNotBlank(getUserId()) && TextHelper.isNotBlank(getToken());
	}

	public long[] getSyncRange(final String providerId) {
		final long start = getLong(format("lastsync_start_%s", providerId), 0);
		final long end = getLong(format("lastsync_end_%s", providerId), 0);
		return new long[] { start, end };
	}

	/**
	 * Leaves the mobile-sync settings, pending-sync flags and remembered tour as they are.
	 * Removing secret makes getOrCreateSecret create a new one on its next call.
	 */
	public void clearUserData() {
		remove("email");
		remove("userid");
		remove("token");
		remove("secret");
		remove("fullname");
		remove("sourcename");
		putLong("lastlogin", 0L);
		saveSyncRange("de.mirorix.alpregio.Emsland.basketcontentprovider", 0L, 0L);
		saveSyncRange("de.mirorix.alpregio.Emsland.mycommentscontentprovider", 0L, 0L);
		saveSyncRange("de.mirorix.alpregio.Emsland.myconditionscontentprovider", 0L, 0L);
		saveSyncRange("de.mirorix.alpregio.Emsland.mytourscontentprovider", 0L, 0L);
	}

	public boolean hasPendingSync(final String providerId) {
		return getBoolean(format("has_pending_sync_data_%s", providerId), false);
	}

	public String getUserId() {
		return getString("userid", "");
	}

	public void rememberNewTour(final String tour) {
		DebugLog.debug(getClass(), "added tour " + tour);
		putString("lastnewtour", tour);
		putLong("lastnewtourdate", System.currentTimeMillis());
	}

	public String getToken() {
		return getString("token", "");
	}

	public String getOrCreateSecret() {
		if (!contains("secret")) {
			// The secret is 130 random bits written in base 32. A small number has fewer digits,
			// and the fixed suffix pads the text so substring(0, 8) never runs short. The stored
			// secret is 8 characters and is reused until removed.
			final BigInteger secretBigInt = new BigInteger(130, new SecureRandom());
			String secret = secretBigInt.toString(32);
			secret += "mybuffer";
			secret = secret.substring(0, 8);
			putString("secret", secret);
		}
		return getString("secret", null);
	}

	public Account getAccount() {
		// Null when no email is stored, for example after clearUserData. The account type comes
		// from the configured session provider.
		return contains("email") ? new Account(getString("email", ""), AppConfig2.getSessionProvider().getAccountType()) : null;
	}

	public String getFullName() {
		return getString("fullname", "");
	}

	public String getSourceName() {
		return getString("sourcename", "");
	}

	public boolean isAllowMobileSync() {
		return getBoolean("allowmobilesync", false);
	}

	public boolean isMobileSyncException() {
		return getBoolean("mobilesyncexception", false);
	}

	public long getLatestSyncEnd() {
		// Same four providers that clearUserData resets. The result is 0 when none of them has
		// synced yet.
		final Set<String> providerIds = new HashSet<String>();
		providerIds.add("de.mirorix.alpregio.Emsland.basketcontentprovider");
		providerIds.add("de.mirorix.alpregio.Emsland.mycommentscontentprovider");
		providerIds.add("de.mirorix.alpregio.Emsland.myconditionscontentprovider");
		providerIds.add("de.mirorix.alpregio.Emsland.mytourscontentprovider");
		return latestSyncEndOf(providerIds);
	}

	public boolean hasAnyPendingSync() {
		// Stops at the first provider whose flag is true.
		return hasPendingSync("de.mirorix.alpregio.Emsland.basketcontentprovider")
				|| hasPendingSync("de.mirorix.alpregio.Emsland.mycommentscontentprovider")
				|| hasPendingSync("de.mirorix.alpregio.Emsland.myconditionscontentprovider")
				|| hasPendingSync("de.mirorix.alpregio.Emsland.mytourscontentprovider");
	}

	public String getLastNewTour() {
		String lastNewTourId = null;
		String tour = getString("lastnewtour", null);
		if (tour != null) {
			DebugLog.debug(getClass(), "loading added tour " + tour);
			// Example: a tour remembered at second 0 and read at second 8 is returned; read at
			// second 11, it is cleared and null is returned.
			long time = getLong("lastnewtourdate", 0);
			// an added tour is only returned within 10 seconds after it was remembered
			if (System.currentTimeMillis() > time + 10 * DateUtils.SECOND_IN_MILLIS) {
				// Removing the expired entry makes later calls return null at once; the stored
				// date stays.
				DebugLog.debug(getClass(), "cleared added tour");
				remove("lastnewtour");
			} else {
				lastNewTourId = tour;
			}
		}
		return lastNewTourId;
	}

	public boolean shouldShowSyncTracksHint() {
		// Defaults to true, so the hint shows until setShowSyncTracksHint(false) is called.
		return getBoolean("show_sync_tracks_without_activity_hint", true);
	}

}
