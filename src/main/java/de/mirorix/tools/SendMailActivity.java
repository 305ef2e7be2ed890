/*
 * Form screen that sends an email through a background SendMailTask. deliver takes the sender from
 * the form data and takes recipient, subject and text template from the launching intent. On
 * success the activity finishes with RESULT_OK. The task's listener is detached in onPause and
 * attached again in onResume.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.os.Bundle;

import de.mirorix.activities.AssetViewActivity;
import de.mirorix.util.IntentCallback;


/**
 * concrete activity for sending emails
 */
public class SendMailActivity extends AssetViewActivity implements IntentCallback, MailCallback {

	private SendMailTask mailTask;
	private boolean sending;

	@Override
	protected Bundle createArguments(Intent intent) {
		Bundle bundle = super.createArguments(intent);
		bundle.putBundle("extractorKeys", EmailTemplates.buildFormBundle());
		return bundle;
	}

	@Override
	public void onError(int messageId) {
			setLoading(false);
			if (isResumed()){
				showErrorMessage(messageId);
			}
			sending = false;
	}

	@Override
	public void deliver(Intent bundle) {
		// The sending flag blocks a second submission until onError resets it; success finishes
		// the activity instead.
		if (!sending){
			sending = true;
			String sender = EmailTemplates.getEmail(bundle);
			// The recipient extra holds a string resource ID, resolved here; if the extra is
			// missing, 0 is passed.
			String recipient = getString(getIntent().getIntExtra("recipient",0));
			String subject = getIntent().getStringExtra("subject");
			String textTemplate = getIntent().getStringExtra("text_template");
			String text = EmailTemplates.fillTemplate(textTemplate,bundle);
			this.runOnUiThread(new SendMailRunnable(this));
			mailTask = new SendMailTask(this);
			mailTask.setListener(this);
			mailTask.setMailData(sender,recipient,subject,text);
			mailTask.runOnPool(new Void[0]);
		}
	}

	@Override
	public void onSuccess() {
		setLoading(false);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onPause() {
		if (mailTask != null){
			mailTask.clearListener();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mailTask != null){
			mailTask.setListener(this);
		}
	}
}
