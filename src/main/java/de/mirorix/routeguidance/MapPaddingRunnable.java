/*
 * Sets the map's vertical padding to the next-direction panel's measured height plus 25 dp
 * converted to pixels; updateMapPadding runs it once the panel is laid out.
 */
package de.mirorix.routeguidance;

import de.mirorix.util.LayoutUtils;

class MapPaddingRunnable implements Runnable {

    final RouteGuidanceActivity activity;

    MapPaddingRunnable(RouteGuidanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getMap().setVerticalPadding(
                activity.nextDirectionLayout.getHeight()
                        + LayoutUtils.dpToPxRounded(activity, 25F));
    }

}
