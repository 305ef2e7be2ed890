/*
 * Takes the scale dialog's result, maps the selected index to a MapScale, stores it in the
 * fragment reached through the parent listener and refreshes the fullscreen subtitle.
 */
package de.mirorix.share;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;

class MapScaleSelectionListener implements DialogActionListener {
    final MapScaleClickListener parent;

    MapScaleSelectionListener(final MapScaleClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onDialogAction(final int requestCode, final DialogAction action,
                                  final Intent extras) {
        if (action == DialogAction.ITEM_SELECTED) {
            final int selectedIndex = ItemSelectionIntents.getSelectedIndex(extras);
            parent.fragment.scale = MapScale.fromScaleCode(selectedIndex);
            parent.fragment.updateScaleSubtitle();
        }
        // Returns true for every action, including ones other than a selection.
        return true;
    }
}
