/*
 * Callback for a chosen day, with its display name and time in milliseconds.
 */
package de.mirorix.fragments;

public interface DateSelectionListener {
    void onDateSelected(String dateName, long date);
}
