/*
 * Implemented by the terms fragment's host to learn that the user accepted the terms.
 */
package de.mirorix.fragments;

public interface GeneralTermsListener {
    void onTermsAccepted();
}
