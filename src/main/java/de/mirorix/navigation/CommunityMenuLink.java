/*
 * Routes the community menu entry to the profile editor when community credentials are stored, or
 * to the community start page otherwise. The profile path gathers the user profile from the
 * profile cache and the activity tree and outdoor qualifications from the platform data cache. If
 * any of the three is missing, it shows a toast and returns null. The start-page path first
 * discards any cached profile. Both paths then report an aspect parsed from this link's fixed URI
 * to the aspect tracker.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.community.CommunityActivity;
import de.mirorix.community.CommunityProfileActivity;
import de.mirorix.community.CommunityUser;
import de.mirorix.community.EditProfile;
import de.mirorix.community.ProfileCache;
import de.mirorix.objects.Property;
import de.mirorix.platform.PlatformDataCache;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

public class CommunityMenuLink extends NavigationLink {
	/**
	 * construct a link to the community pages
	 */
	public CommunityMenuLink() {
		super("menu://community");
	}

	public static Intent createActivityIntent(Context context) {
		ProfileCache profileCache = new ProfileCache(context);
		// Any cached profile is cleared each time this intent is built, before the community
		// activity starts.
		profileCache.clearCachedProfile();
		Intent intent = new Intent(context, CommunityActivity.class);
		return intent;
	}

	public static Intent createProfileIntent(Context context) {
		// the profile page needs the user, the activity tree and the qualifications
		PlatformDataCache cache = new PlatformDataCache(context);
		TourActivityTree actTree = cache.getActivityTree();
		Property qualifications = cache.loadOutdoorQualifications();
		ProfileCache profileCache = new ProfileCache(context);
		CommunityUser userProfile = profileCache.getProfile();

		Intent intent = null;
		// All three pieces of data are required. If one is null the caller gets a null intent
		// after the error toast.
		if ((userProfile != null) && (actTree != null) && (qualifications != null)) {
			EditProfile editProfile = new EditProfile(userProfile);
			intent = new Intent(context, CommunityProfileActivity.class);
			intent.putExtra("userprofile", editProfile);
			intent.putExtra("qualifications", qualifications);
			intent.putExtra("sports", actTree);
		} else {
			com.drasator.common.AsyncRunner.showToast(MyApplication.getAppContext(), R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
		}
		return intent;

	}

	@Override
	public Intent createIntent(Context context, String menuLabel, String effectiveUri) {
		Intent intent;
		if (Services.getCommunityPreferences().hasCredentials()) {
			intent = createProfileIntent(context);
		} else {
			intent = createActivityIntent(context);
		}
		// This parses the fixed field uri, not effectiveUri, so the same aspect is tracked however
		// the link was reached.
		AspectX aspect = AspectX.tryParseUri(uri);
		if (aspect != null) {
			AspectTracker.getInstance().trackAspect(aspect);
		}
		return intent;
	}

	@Override
	public boolean matches(String m) {
		return uri.equals(m);
	}
}
