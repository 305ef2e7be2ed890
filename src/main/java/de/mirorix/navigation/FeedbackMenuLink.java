/*
 * Builds an ACTION_SEND mail intent for feedback. The recipient comes from resources, the subject
 * comes from resources or a fallback, and the body holds a device information heading followed by
 * the app key from the API cache.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.application.MyApplication;

public final class FeedbackMenuLink extends NavigationLink {
	/**
	 * construct a link to a feedback mail
	 */
	public FeedbackMenuLink() {
		super("menu://feedback");
	}

	@Override
	public Intent createIntent(final Context context,  final String menuLabel,  final String effectiveUri) {
		String recipient = MyApplication.getResourceString(R.string.feedback_recipient);
		String subject = null;
		// A missing feedback_subject resource is swallowed, leaving subject null so that the
		// fallback below applies.
		try {
			subject = MyApplication.getResourceString(R.string.feedback_subject);
		} catch (Resources.NotFoundException ex) {

		}
		// The fallback joins the "Feedback_fuer_" string with the app name, for both a null and an
		// empty subject.
		if (subject == null || subject.equals("")) {
			subject = MyApplication.getResourceString(R.string.Feedback_fuer_).concat(
								MyApplication.getResourceString(R.string.app_name));
		}
				
		Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
		sendMailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
		sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		String geraeteinformationen = "\n\nGer\u00e4teinformationen:\n";
		String appKey = ApiCache.getInstance(context).getAppKey();
		sendMailIntent.putExtra(Intent.EXTRA_TEXT, geraeteinformationen.concat(appKey.concat("\n")));
		
		// The message/rfc822 type marks the intent as an email message for apps that can send
		// mail.
		sendMailIntent.setType("message/rfc822");

		return sendMailIntent;

	}

	
}
