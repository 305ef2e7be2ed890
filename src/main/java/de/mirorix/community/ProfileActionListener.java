package de.mirorix.community;

/**
 * Host of the retained CommunityProfileFragment: password and newsletter requests report their
 * outcome here.
 */
public interface ProfileActionListener {
    void showMessage(int messageId);

    /**
     * The password was changed; back to the account screen.
     */
    void clearRoute();

    /**
     * Sets the newsletter switch to the stored state.
     */
    void setEditable(boolean editable);
}
