/*
 * Runs the community account actions (login, auto-login, registration, password change and reset,
 * activation mail) for an activity that implements ActionListener. setRetainInstance keeps the
 * instance alive across activity recreation. Each action validates its input and reports problems
 * through listener.showMessage; otherwise it creates a callback and a CommunityApiTask, keeping
 * both in fields so onAttach can hand the task to the next activity. Registration takes two steps:
 * prepareRegistration validates the form and stores the request bodies, and register sends them.
 * sendActivationEmail reuses the username body stored by the last login, auto-login or prepared
 * registration.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drasator.common.AsyncRunner;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiListener;
import de.mirorix.bundles.LoginData;
import de.mirorix.util.EmailValidator;

import org.json.JSONObject;

public class CommunityFragment extends Fragment {

    /**
     * Package-visible so the callbacks and NavigateRunnable can reach it. It is null between
     * onDetach and the next onAttach, so every use is null-checked.
     */
    ActionListener listener;
    /**
     * Set in onAttach and passed to each CommunityApiTask and to the profile intent.
     */
    Activity activity;
    /**
     * Rebuilt from the new context on every attach.
     */
    private CommunityUrls urls;
    /**
     * The latest task, replaced by each new action, reattached in onAttach and released but kept
     * in onDetach.
     */
    private CommunityApiTask task;
    /**
     * Built by prepareRegistration and sent by register, and stays null until a
     * prepareRegistration call passes validation.
     */
    private JSONObject pendingRegistrationBody;
    /**
     * Body holding only the username, stored by login, autoLogin and prepareRegistration and
     * reused by sendActivationEmail.
     */
    private JSONObject requestBody;
    /**
     * Callback of the latest task, kept so onAttach can reattach the task with the same callback.
     */
    private ApiListener callback;

    public void openNavigation() {
        // Builds and opens the profile intent on a new thread through NavigateRunnable rather than
        // on the calling thread.
        AsyncRunner.runInNewThread(new NavigateRunnable(this));
    }

    public void changePassword(Bundle args) {
        String hash = args.getString("hash");
        final String password = args.getString("password", "");
        final String passwordRepeated = args.getString("passwordRepeated", "");
        // Checks run in order and only the first failure is reported: for password "abc" repeated
        // as "abd", the length message appears, not the mismatch message.
        if (password.length() == 0 || passwordRepeated.length() == 0) {
            if (listener != null) listener.showMessage(R.string.Bitte_gib_die_noch_fehlenden_Daten_an_);
        } else if (password.length() < 8) {
            if (listener != null) listener.showMessage(R.string.Das_Passwort_sollte_mindestens_8_Zeichen_lang_sein_);
        } else if (!password.equals(passwordRepeated)) {
            if (listener != null) listener.showMessage(R.string.Die_beiden_Passwoerter_stimmen_nicht_ueberein_);
        } else {
            callback = new ChangePasswordCallback(this);
            task = new CommunityApiTask(activity, urls, callback);
            task.setProgressMessage(R.string._Verarbeite_____);
            // The hash is passed to the task together with the whole bundle.
            task.changeAccount(hash, args);
        }
    }

    /**
     * On success this only stores the request bodies and shows the intro; nothing is sent until
     * register is called.
     */
    public void prepareRegistration(Bundle args, String appId, String secret) {
        final String forename = args.getString("firstname", "");
        final String lastname = args.getString("lastname", "");
        final String username = args.getString("email");
        final String password = args.getString("password", "");
        // Has no default, so a missing value makes the equals check below fail.
        final String passwordRepeated = args.getString("passwordRepeated");
        boolean subscribe = args.getBoolean("subscribe");
        if (forename.length() == 0 || lastname.length() == 0) {
            if (listener != null) listener.showMessage(R.string.Bitte_gib_einen_Vor_und_Nachnamen_an_);
        } else if (!EmailValidator.isValidEmail(username) || password.length() == 0) {
            if (listener != null) listener.showMessage(R.string.Bitte_gib_eine_EMailadresse_und_ein_Passwort_für_dein_outdooractive_com_Konto_an_);
        } else if (password.length() < 8) {
            if (listener != null) listener.showMessage(R.string.Das_Passwort_sollte_mindestens_8_Zeichen_lang_sein_);
        } else if (!password.equals(passwordRepeated)) {
            if (listener != null) listener.showMessage(R.string.Die_beiden_Passwoerter_stimmen_nicht_ueberein_);
        } else {
            // The username body is stored as well so an activation mail can be resent for the new
            // account.
            requestBody = JsonRequests.usernameJson(username);
            pendingRegistrationBody = JsonRequests.registrationJson(forename, lastname, username, password, subscribe, appId, secret);
            if (listener != null) listener.showIntro();
        }
    }

    public void login(LoginData loginData) {
        if (!loginData.hasCredentials()) {
            if (listener != null) listener.showMessage(R.string.Bitte_gib_eine_Emailadresse_und_ein_Passwort_an);
        } else {
            // Stored before sending, so a later sendActivationEmail targets this account.
            requestBody = JsonRequests.usernameJson(loginData.getUsername());
            callback = new ManualLoginCallback(this);
            task = new CommunityApiTask(activity, urls, callback);
            task.setProgressMessage(R.string._Verarbeite_____);
            task.login(loginData.getUsername(), loginData.getPassword());
        }
    }

    public void resetPassword(String username, String projectId) {
        // An empty name gets its own message before the format check, and username must not be
        // null because length() is called first.
        if (username.length() == 0) {
            if (listener != null) listener.showMessage(R.string.Bitte_gib_eine_Emailadresse_an);
        } else if (!EmailValidator.isValidEmail(username)) {
            if (listener != null) listener.showMessage(R.string.Die_Emailadresse_ist_falsch);
        } else {
            callback = new ResetPasswordCallback(this);
            task = new CommunityApiTask(activity, urls, callback);
            task.setProgressMessage(R.string._Verarbeite_____);
            task.resetPassword(username, projectId);
        }
    }

    /**
     * Sends whatever prepareRegistration stored, with no validation of its own.
     */
    public void register() {
        callback = new RegisterCallback(this);
        task = new CommunityApiTask(activity, urls, callback);
        task.setProgressMessage(R.string._Verarbeite_____);
        task.register(pendingRegistrationBody);
    }

    public void autoLogin(LoginData loginData) {
        if (!loginData.canAutoLogin()) {
            // Without auto-login data the password-changed screen is shown directly, the same
            // screen AutoLoginCallback uses for most failures.
            if (listener != null) listener.showPasswordChanged();
        } else {
            requestBody = JsonRequests.usernameJson(loginData.getUsername());
            callback = new AutoLoginCallback(this);
            task = new CommunityApiTask(activity, urls, callback);
            // Uses the sign-in progress text instead of the processing text used by the other
            // actions.
            task.setProgressMessage(R.string.Anmeldung____);
            task.login(loginData.getUsername(), loginData.getPassword());
        }
    }

    /**
     * Sends the last stored username body, which is still null if no login, auto-login or
     * registration was prepared on this instance.
     */
    public void sendActivationEmail() {
        callback = new ActivationCallback(this);
        task = new CommunityApiTask(activity, urls, callback);
        task.setProgressMessage(R.string._Verarbeite_____);
        task.resendActivationEmail(requestBody);
    }

    @Override
    public void onAttach(Context activity) {
        // The context must be both an ActionListener and an Activity, and either failed cast is
        // rethrown as a ClassCastException with a descriptive message.
        super.onAttach(activity);
        try {
            this.listener = (ActionListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICommunityActionListener");
        }
        try {
            this.activity = (Activity) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " has to extend from Activity");
        }
        this.urls = new CommunityUrls(activity);
        // hand a still running task over to the new activity
        if (task != null) {
            // The stored callback is passed again together with the new activity and urls. A task
            // that reports finished afterwards is dropped, so a later attach does not reattach it.
            task.reattach(this.activity, urls, callback);
            if (task.isFinished()) {
                task = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps task, callback and the request bodies across configuration changes, which is what
        // makes the reattach in onAttach possible.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        // Cleared first so callbacks arriving while detached skip all UI calls.
        listener = null;
        // detach a still running task from the activity
        if (task != null) {
            // The task is released but the field is kept, so the next onAttach can reattach it.
            task.cancelProgress();
            task.release();
        }
        super.onDetach();
    }

}
