/*
 * Turns the outcomes of the Facebook login dialog into SessionEvents login notifications.
 */
package de.mirorix.share;

import android.os.Bundle;

import com.facebook.android.BaseDialogListener;
import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;

/**
 * Every callback forwards to SessionEvents; only onComplete reports a successful login.
 */
class FacebookShareListener extends BaseDialogListener {
    final FacebookShare owner;

    FacebookShareListener(FacebookShare owner) {
        this.owner = owner;
    }

    @Override
    public void onError(DialogError e) {
        SessionEvents.onLoginError(e.getMessage());
    }

    @Override
    public void onCancel() {
        // A cancel passes a null message, which is the case FacebookLoginListener.onAuthFail
        // handles with neither a retry nor a toast.
        SessionEvents.onLoginError(null);
    }

    @Override
    public void onFacebookError(FacebookError f) {
        SessionEvents.onLoginError(f.getMessage());
    }

    @Override
    public void onComplete(Bundle values) {
        SessionEvents.onLoginSuccess();
    }
}
