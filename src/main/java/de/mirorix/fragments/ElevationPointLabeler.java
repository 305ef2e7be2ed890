/*
 * Supplies the point labels for the elevation marker series, taking the label at the same index
 * from the fragment's markerLabels list.
 */
package de.mirorix.fragments;

import com.androidplot.xy.PointLabeler;
import com.androidplot.xy.XYSeries;

class ElevationPointLabeler implements PointLabeler {
    final ElevationProfileFragment fragment;

    ElevationPointLabeler(ElevationProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String getLabel(
            XYSeries series, int index) {
        // The index must be below markerLabels' size; this holds because onCreate adds one label
        // for each marker point, in the same order.
        return this.fragment.markerLabels.get(index);
    }
}
