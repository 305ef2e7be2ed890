/*
 * Click handler for one difficulty menu-tree button that calls hideMenuTree on the host callbacks
 * with its tree. It does nothing once the fragment has cleared its host listener in onDetach.
 */
package de.mirorix.fragments;

import android.view.View;

import de.mirorix.bundles.MenuTree;

class MenuItemClickListener implements View.OnClickListener {
    final TourPlanningDetailsFragment fragment;
    final MenuTree menuTree;

    MenuItemClickListener(TourPlanningDetailsFragment fragment, MenuTree menuTree) {
        this.fragment = fragment;
        this.menuTree = menuTree;
    }

    @Override
    public void onClick(View v) {
        if (fragment.tourPlanningListener != null) {
            fragment.tourPlanningListener.hideMenuTree(menuTree);
        }
    }
}
