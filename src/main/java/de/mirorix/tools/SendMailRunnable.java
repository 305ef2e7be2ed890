package de.mirorix.tools;

/**
 * Shows the loading state of the mail form while a mail is being sent.
 */
class SendMailRunnable implements Runnable {

    final SendMailActivity activity;

    SendMailRunnable(SendMailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setLoading(true);
    }
}
