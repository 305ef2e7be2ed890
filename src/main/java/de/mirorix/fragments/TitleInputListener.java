/*
 * Host callbacks the title dialog uses to validate, save or cancel a title.
 */
package de.mirorix.fragments;

public interface TitleInputListener {
    boolean isTitleAccepted(String title);

    void onTitleSaved(String title);

    void onDialogCancelled();
}
