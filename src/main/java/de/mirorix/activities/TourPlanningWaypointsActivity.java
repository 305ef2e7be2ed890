/*
 * Shows the waypoint list of the tour passed in the intent, in AdacWayListFragment under
 * ICONGRIDADAC and in WayListFragment otherwise. Each route change raises confirmation dialog 5,
 * and a positive answer finds the same fragment by class and clears its list.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MenuLayout;
import de.mirorix.framework.DialogAction;
import de.mirorix.routing.AdacWayListFragment;
import de.mirorix.routing.RoutePlanListener;
import de.mirorix.routing.WayListFragment;
import de.mirorix.ui.SingleFragmentActivity;

/**
 * Waypoints
 */
public class TourPlanningWaypointsActivity extends SingleFragmentActivity implements RoutePlanListener {

    /**
     * Dialog 5 is the one raised by onRouteChanged. The class looked up must match the one chosen
     * in onCreate for the current layout. Since both fit a WayListFragment variable,
     * AdacWayListFragment is one. The null check covers the case where no such fragment is found.
     */
    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent result) {
        boolean lHandled = true;
        // Returns true for dialog 5 whatever the answer. Other codes return super's result.
        switch(requestCode) {
            case 5:
                if(action == DialogAction.POSITIVE) {
                    final WayListFragment fragment;
                    switch(MenuLayout.getMenuLayout()) {
                        case ICONGRIDADAC:
                            fragment = findFragmentByClass(AdacWayListFragment.class); break;
                        default:
                            fragment = findFragmentByClass(WayListFragment.class); break;
                    }
                    if(fragment != null) {
                        fragment.clearWayList();
                    }
                }
                break;
            default:
                lHandled = super.onDialogAction(requestCode, action, result);
        }
        return lHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.app_name));
        setToolbarSubtitle(R.string.Wegpunkte);
        if (savedInstanceState == null) {
            Fragment newFragment;
            switch(MenuLayout.getMenuLayout()) {
                case ICONGRIDADAC: newFragment = new AdacWayListFragment(); break;
                default: newFragment = new WayListFragment();
            }
            // The intent's "tour" parcelable is passed through unchanged, or as null when the
            // extra is absent.
            Bundle args = new Bundle();
            args.putParcelable("tour", getIntent().getParcelableExtra("tour"));
            newFragment.setArguments(args);
            replaceFragment(newFragment);
        }
    }

    @Override
    public void onRouteCleared() {
    }

    /**
     * Every route change raises the same confirmation dialog. Only its positive answer acts, in
     * onDialogAction.
     */
    @Override
    public void onRouteChanged() {
        showDialogWithButtons(5, R.string.Wegpunkte_loeschen, R.string.Sollen_die_Wegpunkte_wirklich_geloescht_werden_,
                R.string.Ja, R.string.Nein, true);
    }

}
