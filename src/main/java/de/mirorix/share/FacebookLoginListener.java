/*
 * Reacts to Facebook login results. On success it saves the session and posts the pending content
 * without retry. On a failure while content is waiting, it authorizes again once; otherwise it
 * removes the owner's status callback and reports the error.
 */
package de.mirorix.share;

import android.widget.Toast;

import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;

import de.mirorix.alpregio.Emsland.R;

class FacebookLoginListener implements SessionEvents.AuthListener {
    final FacebookShare owner;
    private FacebookShareParams content;
    private boolean awaitingLogin;

    FacebookLoginListener(FacebookShare owner) {
        this.owner = owner;
    }

    @Override
    public void onAuthSucceed() {
        SessionStore.save(owner.session, owner.context);
        // Passing false means a post that fails after this fresh login reports failure instead of
        // clearing the session and logging in again.
        owner.shareInBackground(content, false);
    }

    public void setPendingContent(FacebookShareParams content) {
        this.content = content;
        awaitingLogin = true;
    }

    @Override
    public void onAuthFail(String error) {
        if (awaitingLogin && error != null) {
            // Clearing the flag before authorize limits this to one retry per setPendingContent
            // call.
            awaitingLogin = false;
            owner.authorize();
        }  else {
            SessionEvents.removeAuthListener(owner.statusCallback);
            // A null error skips the toast but still removes the listener.
            if (error != null) {
                Toast.makeText(owner.context, R.string.Es_gab_ein_technisches_Problem_bei_der_Anmeldung, Toast.LENGTH_LONG).show();
            }
        }
    }
}
