package de.mirorix.views;

/**
 * Callback interface for title setting in dialogs.
 */
public interface TitleCallback {
    /**
     * Gets called when a title was set.
     *
     * @param title
     *            The new title.
     */
    void onTitleSet(String title);
}
