/*
 * Posts content to a Graph API path with the owner's session, synchronously on whatever thread
 * runs it. The outcome goes to the owner's handler as one of three runnables: a success notice, a
 * retry that clears the stored session and logs in again, or a failure notice.
 */
package de.mirorix.share;

import android.app.ProgressDialog;
import android.util.Log;

class FacebookPostTask implements Runnable {
    final FacebookShare owner;
    final FacebookShareParams content;
    final boolean retry;
    final ProgressDialog progressDialog;

    FacebookPostTask(FacebookShare owner, FacebookShareParams content, boolean retry, ProgressDialog progressDialog) {
        this.owner = owner;
        this.content = content;
        this.retry = retry;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        boolean post_success = false;
        try {
            String response = owner.session.request(content.getGraphPath(), content.getParams(), "POST");
            Log.d("FacebookConnector", "post-request response:" + response);
            // A null response, a thrown exception or any response containing the text "error" all
            // count as failure.
            post_success = (response != null && !response.contains("error"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (post_success) {
                owner.handler.post(new ShareSuccessNotifier(this));
            } else {
                if (retry) {
                    owner.handler.post(new RetryPostRunnable(this));
                } else {
                    owner.handler.post(new ShareFailureNotifier(this));
                }
            }
            // The dialog is dismissed in every outcome, including exceptions.
            progressDialog.dismiss();
        }
    }
}
