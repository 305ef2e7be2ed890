/*
 * Once the FontFitTextView reports that its label wrapped to several lines, this callback switches
 * that grid item to the full text layout shared by the adapter.
 */
package de.mirorix.iconnav;

import android.widget.LinearLayout;

import de.mirorix.views.CompletionCallback;
import de.mirorix.views.FontFitTextView;

class FontFitCallback implements CompletionCallback {

    final CenteredNavigationGridAdapter adapter;
    final LinearLayout layout;
    final FontFitTextView text;

    FontFitCallback(CenteredNavigationGridAdapter adapter, LinearLayout container, FontFitTextView text) {
        this.adapter = adapter;
        this.layout = container;
        this.text = text;
    }

    @Override
    public void onComplete() {
        // With fullLayoutParams at weight 9, the text gets 9 of the 19 weight units in the
        // container.
        layout.setWeightSum(19);
        text.setLayoutParams(adapter.fullLayoutParams);
    }
}
