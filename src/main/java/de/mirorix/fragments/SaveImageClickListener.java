/*
 * Save button handler for EditImageFragment. It returns the edited image, its index and its
 * primary flag under the same keys the fragment read them from, then finishes the activity.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.view.View;

import de.mirorix.framework.ActivityResults;

class SaveImageClickListener implements View.OnClickListener {
    final EditImageFragment fragment;

    SaveImageClickListener(EditImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("image", this.fragment.buildImage());
        data.putExtra("imageIndex", this.fragment.imageIndex);
        data.putExtra("imageisprimary", this.fragment.isPrimary());

        // The result is handed to ActivityResults.setOkResultWithDataIfCalled; the activity is
        // finished afterwards in every case.
        ActivityResults.setOkResultWithDataIfCalled(this.fragment.getActivity(), data);
        this.fragment.getActivity().finish();
    }
}
