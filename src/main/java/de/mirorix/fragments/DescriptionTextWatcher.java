package de.mirorix.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import de.mirorix.framework.ViewUtils;

/**
 * Copies the short description into the fragment's description while the user types, in the form
 * collectDescription stores it.
 */
class DescriptionTextWatcher implements TextWatcher {
    final TourPlanningDetailsFragment fragment;

    DescriptionTextWatcher(TourPlanningDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.tourDescription != null) {
            fragment.tourDescription.setShortText(ViewUtils.getValidText(fragment.shortDescriptionEdit));
        }
    }
}
