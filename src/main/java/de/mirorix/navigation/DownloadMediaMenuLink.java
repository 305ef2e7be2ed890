package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.media.DownloadMediaActivity;

public class DownloadMediaMenuLink extends NavigationLink {
	
	public DownloadMediaMenuLink() {
		super("menu://downloadAdditionalMedia");
	}

	@Override
	public Intent createIntent(Context context, String menuLabel, String effectiveUri) {
		// Label and URI are ignored; the same screen always opens.
		return new Intent(context, DownloadMediaActivity.class);
	}

}
