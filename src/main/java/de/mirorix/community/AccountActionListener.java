package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;

import de.mirorix.bundles.LoginData;
import de.mirorix.framework.ProgressListener;

/**
 * Navigation and result callbacks for the account screens. Several take a Bundle holding state for
 * the next screen, and login and registration results arrive as LoginData.
 */
public interface AccountActionListener extends ProgressListener {
    void openExternalIntent(Intent browserIntent);

    void showDashboard();

    void showLoginScreen(Bundle bundle);

    void showActivation();

    void showRegisterScreen(Bundle bundle);

    void showPasswordReset(Bundle bundle);

    void showIntro();

    void showTerms();

    void hideLoading();

    void onLoginSuccess(LoginData loginData);

    void showProfile();

    void showNewsletter();

    void showError(String string);

    void clearRoute();

    void showLoggedIn(LoginData loginData);

    void onRegisterSuccess(LoginData loginData);

    void showPasswordChanged();

    void dismissDialog();

    /**
     * The login button: log in with the typed data.
     */
    void autoLogin(LoginData loginData);

    /**
     * The login screen hands over its current input (on every pause).
     */
    void login(LoginData loginData);

    void onChangePasswordRequested();

    void requestNewPassword(String username);

    void changePassword(Bundle passwordData);

    /**
     * The register button with the form values.
     */
    void register(Bundle registerData);

    /**
     * The register screen hands over its current input (on every pause).
     */
    void storeRegisterData(Bundle registerData);

    /**
     * Asks for the activation mail again.
     */
    void requestConfirmation();
}
