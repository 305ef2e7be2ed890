/*
 * Callback for the picked category, giving its id and displayed name.
 */
package de.mirorix.fragments;

public interface CategoryChooserListener {
    void onCategoryChosen(String id, String name);
}
