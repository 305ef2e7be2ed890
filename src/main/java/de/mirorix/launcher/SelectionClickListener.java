/*
 * Keyboard callback for the search field of OnItemSelectedListener. A reset refreshes the find
 * button's enabled state, and a submit with detail hides the soft keyboard and then runs the same
 * onClick path as tapping the find button. A plain submit does nothing.
 */
package de.mirorix.launcher;

import android.app.Activity;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import de.mirorix.views.KeyboardCallback;

class SelectionClickListener implements KeyboardCallback {

    final OnItemSelectedListener fragment;

    SelectionClickListener(OnItemSelectedListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReset() {
        fragment.updateFindButton();
    }

    @Override
    public void onSubmit(IBinder windowToken, String keyboardText) {
        // nothing
    }

    @Override
    public void onSubmitWithDetail(IBinder windowToken, String keyboardText, String detailParameter) {
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        // Going through onClick means the search uses the field's current trimmed text, not the
        // keyboardText argument.
        fragment.onClick(fragment.findButton);
    }
}
