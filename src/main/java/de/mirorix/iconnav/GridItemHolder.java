/*
 * Caches the container, label and icon of one inflated grid item, so recycled views skip
 * findViewById.
 */
package de.mirorix.iconnav;

import android.widget.ImageView;
import android.widget.LinearLayout;

import de.mirorix.views.FontFitTextView;

public class GridItemHolder {

    LinearLayout container;
    FontFitTextView text;
    ImageView image;

}
