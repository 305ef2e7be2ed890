package de.mirorix.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;

/**
 * Edit text used inside a FloatingLabelLayout that forwards each focus change to a single optional
 * listener. Calling setFocusListener again replaces the previous listener.
 */
class FloatingEditText extends AppCompatEditText {

    final FloatingLabelLayout owner;

    private OnFocusChangeListener focusListener;

    public FloatingEditText(FloatingLabelLayout owner, Context context) {
        super(context);
        this.owner = owner;
    }

    public void setFocusListener(OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The framework's focus handling runs before the listener, so the listener sees the view's
        // new focus state.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focusListener != null) {
            focusListener.onFocusChange(this, focused);
        }
    }

}
