/*
 * Collects view operations for the routing screens: showing tours, menu trees and activities,
 * performing, enabling or dismissing TourPlannerActions, and reporting messages, errors and
 * progress. It also inherits the members of PhotoSelectionHost and ProgressListener. Messages and
 * errors are passed as string resource ids, not as text.
 */
package de.mirorix.routing;

import de.mirorix.bundles.MenuTree;
import de.mirorix.bundles.Tour;
import de.mirorix.fragments.PhotoSelectionHost;
import de.mirorix.framework.ProgressListener;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.TourActivityTree;

public interface RoutingViewCallbacks extends PhotoSelectionHost, ProgressListener {

    void showMenuTree(MenuTree menuTree);

    void showTour(Tour tour);

    void showTourWithAction(Tour tour, TourPlannerAction action);

    void showActivity(ActivityData activityData);

    void showActivityTree(TourActivityTree activity);

    void performAction(TourPlannerAction action);

    void setPublished(boolean published);

    void clearRoute();

    void hideMenuTree(MenuTree menuTree);

    void removeTour(Tour t);

    void dismissAction(TourPlannerAction pendingAction);

    void refresh();

    void enableAction(TourPlannerAction action2);

    void showMessage(int stringId);

    void showError(int stringId);

    void hideProgress();

    void showProgress();

    void onBackPressed2();
}
