/*
 * Passes only the keyboard's search action to the ClearableEditText's listeners and reports it as
 * handled. Every other action returns false, so the default editor handling still runs.
 */
package de.mirorix.views;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** Notifies the edit text's listeners when the search action is triggered. */
class EditorEnterListener implements TextView.OnEditorActionListener {

    final ClearableEditText editText;

    EditorEnterListener(ClearableEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            editText.notifyListenersEditorAction(v);

            return true;
        }

        return false;
    }

}
