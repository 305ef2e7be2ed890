/*
 * On the OK button of BaseButtonLayout, starts a search with no text, driven only by the chosen
 * category and region.
 */
package de.mirorix.launcher;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final BaseButtonLayout layout;

    SearchClickListener(BaseButtonLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.search((String) null);
    }
}
