/*
 * On every focus change, gained or lost, asks the layout to update the label of its edit text. It
 * passes the label and hint strings fixed at construction and ignores the view and the focus flag.
 */
package de.mirorix.views;

import android.view.View;

/** Provides layout change actions upon focus change. */
class FocusListener implements View.OnFocusChangeListener {

    final String labelText;
    final String hintText;
    final FloatingEditText editText;
    final FloatingLabelLayout layout;

    FocusListener(FloatingLabelLayout layout, FloatingEditText editText, String labelText, String hintText) {
        this.layout = layout;
        this.editText = editText;
        this.labelText = labelText;
        this.hintText = hintText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        layout.updateLabel(editText, labelText, hintText);
    }

}
