package de.mirorix.community;

import android.content.Intent;

/**
 * Host of the retained CommunityFragment: its requests report their outcome here. The names are
 * shared with AccountActionListener, which the same activity implements for the login screens.
 */
public interface ActionListener {
    void showMessage(int messageId);

    void showIntro();

    void showPasswordChanged();

    void dismissDialog();

    void showDashboard();

    void showActivation();

    void showNewsletter();

    void clearRoute();

    void openExternalIntent(Intent intent);
}
