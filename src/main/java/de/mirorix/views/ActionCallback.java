package de.mirorix.views;

/**
 * Callback interface to react on actions in dialogs.
 */
public interface ActionCallback {
    /** Is called on actions. */
    void onAction();
}
