/*
 * Callback the host activity implements to be told when the user asks to refresh the avalanche
 * list.
 */
package de.mirorix.fragments;

public interface AvalancheListListener {
    void onRefreshRequested();
}
