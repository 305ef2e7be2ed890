/*
 * Click handler for one date button. It reports the button's time in milliseconds to the
 * fragment's listener, if one is attached. Buttons built from a string resource (resId above 0)
 * report their label, and the others report the formatted date.
 */
package de.mirorix.fragments;

import android.view.View;

class DateButtonClickListener implements View.OnClickListener {

    final DateSelectionFragment fragment;
    final int resId;
    final String label;
    final String detail;
    final long timeMillis;

    DateButtonClickListener(DateSelectionFragment fragment, int resId, String label, String detail, long timeMillis) {
        this.fragment = fragment;
        this.resId = resId;
        this.label = label;
        this.detail = detail;
        this.timeMillis = timeMillis;
    }
    @Override
    public void onClick(View view) {
        if (fragment.listener != null)
            fragment.listener.onDateSelected(resId > 0 ? label : detail, timeMillis);
    }
}
