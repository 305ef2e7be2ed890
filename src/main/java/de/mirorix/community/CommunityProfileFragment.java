/*
 * Runs the profile actions of a user (logout, password change, newsletter setting) for an activity
 * implementing ProfileActionListener, with the same retained-fragment pattern as
 * CommunityFragment. Each action builds a CommunityApiTask and keeps it and its callback in
 * fields. onAttach reattaches that task to a new activity, and onDetach cancels its progress and
 * releases it without dropping it.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;

public class CommunityProfileFragment extends Fragment {

    ProfileActionListener listener;
    private Activity activity;
    private CommunityUrls urls;
    private CommunityApiTask task;
    private ApiListener callback;

    public void logout() {
        // Logout uses the task constructor without a callback and clears the stored one, so a
        // reattach after recreation passes null.
        callback = null;
        task = new CommunityApiTask(activity, urls);
        task.logout();
    }

    public void changePassword(Bundle args) {
        final String userPassword = args.getString("oldPassword", "");
        final String password = args.getString("password", "");
        final String passwordRepeated = args.getString("passwordRepeated", "");
        // The old password is required too. The same ordered checks as in CommunityFragment
        // follow, and only the first failure is reported.
        if (userPassword.length() == 0 || password.length() == 0 || passwordRepeated.length() == 0) {
            if (listener != null) listener.showMessage(R.string.Bitte_gib_die_noch_fehlenden_Daten_an_);
        } else if (password.length() < 8) {
            if (listener != null) listener.showMessage(R.string.Das_Passwort_sollte_mindestens_8_Zeichen_lang_sein_);
        } else if (!password.equals(passwordRepeated)) {
            if (listener != null) listener.showMessage(R.string.Die_beiden_Passwoerter_stimmen_nicht_ueberein_);
        } else {
            callback = new PasswordChangeCallback(this);
            task = new CommunityApiTask(activity, urls, callback);
            task.setProgressMessage(R.string._Wird_gespeichert____);
            // The whole bundle, including the old password, is handed to updateProfile.
            task.updateProfile(args);
        }
    }

    public void subscribeNewsletter(boolean subscribed) {
        // No validation happens here: the requested state is captured in NewsletterCallback so it
        // can apply or revert it when the result arrives.
        callback = new NewsletterCallback(this, subscribed);
        task = new CommunityApiTask(activity, urls, callback);
        task.setProgressMessage(R.string._Wird_gespeichert____);
        task.updateSetting(subscribed);
    }

    @Override
    public void onAttach(Context activity) {
        // Both casts must succeed or a descriptive ClassCastException is thrown, and urls are
        // rebuilt from the new context before any reattach.
        super.onAttach(activity);
        try {
            this.listener = (ProfileActionListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICommunityProfileActionListener");
        }
        try {
            this.activity = (Activity) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " has to extend from Activity");
        }
        this.urls = new CommunityUrls(activity);
        // hand a still running task over to the new activity
        if (task != null) {
            task.reattach(this.activity, urls, callback);
            if (task.isFinished()) {
                task = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        // Cleared first so callbacks arriving while detached skip every UI call, while the task
        // itself is kept for the next onAttach.
        listener = null;
        // detach a still running task from the activity
        if (task != null) {
            task.cancelProgress();
            task.release();
        }
        super.onDetach();
    }

}
