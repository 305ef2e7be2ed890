/*
 * Reacts to the result of a permission request made for the AR view. On success it wraps each item
 * of the owner fragment's tours in a TourOrPoiParcelable, starts the AugmentedReality activity in
 * TOURORPOIS mode, hides the permission layout and marks the fragment as waiting for a result. On
 * refusal it shows the permission layout instead.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.view.View;

import de.mirorix.activities.PermissionCallback;
import de.mirorix.augmentedreality.AugmentedReality;
import de.mirorix.augmentedreality.Mode;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TourOrPoiParcelable;

import java.util.ArrayList;

class ArModeListener implements PermissionCallback {
    final ArFragment owner;

    ArModeListener(ArFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPermissionResult(boolean allGranted) {
        if (allGranted) {
            final Intent intent = new Intent(this.owner.getActivity(), AugmentedReality.class);
            intent.putExtra("armode", Mode.TOURORPOIS.name());
            final ArrayList<TourOrPoiParcelable> list = new ArrayList<>();
            for (final TourOrPoi item : this.owner.tours) {
                list.add(new TourOrPoiParcelable(item));
            }
            intent.putParcelableArrayListExtra("ar_tourorpois", list);
            // The outcome comes back to the owner fragment's activity-result callback under
            // request code 165, so any check there must use the same number.
            this.owner.startActivityForResult(intent, 165);
            this.owner.permissionLayout.setVisibility(View.INVISIBLE);
            this.owner.arState = ArStatus.WAITING_FOR_RESULT;
        } else {
            this.owner.permissionLayout.setVisibility(View.VISIBLE);
        }
    }
}
