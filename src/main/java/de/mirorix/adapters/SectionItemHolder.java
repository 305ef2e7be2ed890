/*
 * Shows a section header row with the section layout, filling in only the item's title; the
 * position is ignored.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.TourOrPoi;

public class SectionItemHolder extends TitledPoiHolder {
    public SectionItemHolder(Context context, ViewGroup parent) {
        super(R.layout.list_item_section, context, parent);
    }

    @Override
    public void bind(TourOrPoi item, int position) {
        setTitle(item);
    }
}
