/*
 * On click, opens the region chooser of the given BaseButtonLayout, whose result returns through
 * onActivityResult.
 */
package de.mirorix.launcher;

import android.view.View;

class NavigationMenuButton implements View.OnClickListener {

    final BaseButtonLayout layout;

    NavigationMenuButton(BaseButtonLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.openRegionChooser();
    }
}
