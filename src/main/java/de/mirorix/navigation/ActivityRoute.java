package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.augmentedreality.AugmentedReality;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

public final class ActivityRoute<T> extends NavigationLink {

	/**
	 * -1 marks an unset title or mode, and createIntent then adds no extra for it.
	 */
	private int titleResId = -1;
	private int activityMode = -1;
	private Class<T> activityClass;
	private boolean showHeader;

	public ActivityRoute(String url, Class<T> activityClass) {
		super("menu://" + url);
		this.activityClass = activityClass;
		this.showHeader = false;
	}

	public ActivityRoute(String url, Class<T> activityClass, int title,
			int activityMode) {
		this(url, activityClass);
		this.showHeader = true;
		this.titleResId = title;
		this.activityMode = activityMode;
	}

	public ActivityRoute(String url, Class<T> activityClass, boolean showHeader) {
		this(url, activityClass);
		this.showHeader = showHeader;
	}

	@Override
	public Intent createIntent(final Context context, String headerText,
			final String url) {
		Intent intent = new Intent(context, activityClass);
		// A title resource replaces the passed header text, so a route built with
		// R.string.Skigebiete sends that string instead of the caller's text.
		if (titleResId > -1) {
			headerText = context.getString(titleResId);
		}
		if (showHeader && headerText != null && !headerText.equals("")) {
			intent.putExtra("headerText", headerText);
		}
		if (activityMode > -1) {
			intent.putExtra("ACTIVITY_MODE", activityMode);
		}

		if (activityClass == AugmentedReality.class) {
			// let the augmented reality view ask for the camera permission
			intent.putExtra("REQUEST_CAMERA_PERMISSION", true);
		}
		AspectX pageId = AspectX.tryParseUri(url);
		if (pageId != null) {
			AspectTracker.getInstance().trackAspect(pageId);
		}
		return intent;
	}

	@Override
	public boolean matches(String url) {
		return uri.equals(url);
	}
}
