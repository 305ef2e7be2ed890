/*
 * Runs the MarkerAction that the user picks from a marker options dialog, looking it up by the
 * selected index in the list it was given.
 */
package de.mirorix.maps;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;

import java.util.List;

final class MarkerActionDialogListener implements DialogActionListener {
    final List actions;
    MarkerActionDialogListener(List list){ this.actions = list; }

    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent data) {
        if (action==DialogAction.ITEM_SELECTED) {
            // The selected index must follow the order of the dialog labels, which are built from
            // this same list; the raw List type forces the cast.
            MarkerAction selectedAction = (MarkerAction) actions.get(ItemSelectionIntents.getSelectedIndex(data));
            if (selectedAction.action != null) {
                selectedAction.action.run();
            }
        }

        // True is returned for every dialog action, including a cancel.
        return true;
    }
}
