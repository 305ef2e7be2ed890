package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.mirorix.application.MyApplication;

public final class MarketMenuLink extends NavigationLink {
	/**
	 * Construct a link to the Market App
	 */
	public MarketMenuLink() {
		super("market://");
	}

	@Override
	public Intent createIntent(final Context context,  final String menuLabel,  final String effectiveUri) {
		String feedUri = effectiveUri;
		
		if (feedUri.equals("market://mirorix")) {
			feedUri = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
		} else if (feedUri.equals("market://myapp")) {
			// The package name is read from the application context at call time, so the details
			// link always names the installed package.
			feedUri = "market://details?id=" + MyApplication.getAppContext().getPackageName();
		}

		Intent securedIntent = new Intent(Intent.ACTION_VIEW);
		securedIntent.setData(Uri.parse(feedUri));
		
		return securedIntent;	
		 
	}

	
}
