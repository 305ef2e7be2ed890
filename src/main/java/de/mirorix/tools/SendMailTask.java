package de.mirorix.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.drasator.common.AsyncJob;

import de.mirorix.alpregio.Emsland.R;

/**
 * Sends a form mail (raffle entries of the collectors and geo games) through the device's mail app:
 * the mail to the recipient with subject and text is handed to the mail app, with the sender's address
 * in copy. The sender address is checked first. The listener may be swapped while the task
 * runs (activity paused/resumed); a result that arrives without listener is kept until one is set.
 */
class SendMailTask extends AsyncJob<Void, Void, Integer> {

    /** result: handed on */
    private static final int OK = 0;

    private final Activity activity;

    private MailCallback listener;

    private String sender;

    private String recipient;

    private String subject;

    private String text;

    private Integer pendingResult;

    SendMailTask(Activity activity) {
        this.activity = activity;
    }

    void setListener(MailCallback listener) {
        this.listener = listener;
        if (listener != null && pendingResult != null) {
            final Integer result = pendingResult;
            pendingResult = null;
            deliver(result);
        }
    }

    void clearListener() {
        this.listener = null;
    }

    void setMailData(String sender, String recipient, String subject, String text) {
        this.sender = sender;
        this.recipient = recipient;
        this.subject = subject;
        this.text = text;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (sender == null || !Patterns.EMAIL_ADDRESS.matcher(sender.trim()).matches()) {
            return R.string.Die_Emailadresse_ist_falsch;
        }
        if (recipient == null || recipient.trim().length() == 0) {
            return R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_;
        }
        return OK;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == OK) {
            final Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(recipient.trim())));
            mail.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient.trim() });
            mail.putExtra(Intent.EXTRA_SUBJECT, subject);
            mail.putExtra(Intent.EXTRA_TEXT, text);
            mail.putExtra(Intent.EXTRA_CC, new String[] { sender.trim() });
            try {
                activity.startActivity(mail);
            } catch (ActivityNotFoundException e) {
                result = R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_;
            }
        }
        if (listener == null) {
            pendingResult = result;
        } else {
            deliver(result);
        }
    }

    private void deliver(int result) {
        if (result == OK) {
            listener.onSuccess();
        } else {
            listener.onError(result);
        }
    }
}
