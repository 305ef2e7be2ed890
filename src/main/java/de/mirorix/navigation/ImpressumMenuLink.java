/*
 * Opens the configured "more" menu in the submenu navigation screen with the given label and
 * version info shown. It records a visit to the misc pages aspect each time the intent is built.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.application.AppConfig2;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

public final class ImpressumMenuLink extends NavigationLink {

	/**
	 * Construct a link leading to the Impressum page
	 *
	 */
	public ImpressumMenuLink() {
		super("menu://impressum");
	}

	@Override
	public Intent createIntent(final Context context,  final String menuLabel,  final String effectiveUri) {
		NavigationItem navImpressum = AppConfig2.getMoreMenu();
		Intent intent = new Intent(context, SubmenuNavigationActivity.class);
		intent.putExtra("navigationMenu", navImpressum);
		intent.putExtra("headerText", menuLabel);
		// Asks the submenu screen to display version information alongside this menu.
		intent.putExtra("showVersionInfo", true);
		AspectTracker.getInstance().trackAspect(AspectX.MISC_PAGES);
		return intent;
	}

}
