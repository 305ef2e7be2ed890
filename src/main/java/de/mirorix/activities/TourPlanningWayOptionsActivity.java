/*
 * Shows the way-options editor as a single fragment: WayOptionsFragment under the ICONGRIDADAC
 * layout, otherwise ButtonWayOptionsFragment.
 */
package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MenuLayout;
import de.mirorix.routing.WayOptionsFragment;
import de.mirorix.routing.BaseWayOptionsFragment;
import de.mirorix.routing.ButtonWayOptionsFragment;
import de.mirorix.ui.SingleFragmentActivity;

/**
 * Way options
 */
public class TourPlanningWayOptionsActivity extends SingleFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.app_name));
        setToolbarSubtitle(R.string.Wegeoptionen);
        // Only on first creation; after re-creation the existing fragment is kept. Both layouts
        // use a BaseWayOptionsFragment subclass.
        if (savedInstanceState == null) {
            BaseWayOptionsFragment newFragment;
            switch (MenuLayout.getMenuLayout()) {
                case ICONGRIDADAC:  newFragment = new WayOptionsFragment(); break;
                default:            newFragment = new ButtonWayOptionsFragment();
            }
            // This is the Bundle that TourPlanningTabActivity.clearRoute nests under "wayoptions",
            // used directly as the fragment's arguments. It is empty when that screen had no tour.
            Bundle args = getIntent().getBundleExtra("wayoptions");
            newFragment.setArguments(args);
            replaceFragment(newFragment);
        }
    }
}
