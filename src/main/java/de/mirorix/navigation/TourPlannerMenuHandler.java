/*
 * Builds the navigation intent for tour planner links from cached platform activity data. The bare
 * link lists all tours in a submenu or opens the only tour directly; a link with a trailing tour
 * id opens that tour.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.AToBActivity;
import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PlatformDataCache;
import de.mirorix.platform.TourActivityTree;

public class TourPlannerMenuHandler extends NavigationLink {

  public TourPlannerMenuHandler() {
    super("menu://tourPlannerAToB");
  }

  @Override
  public Intent createIntent(Context context, String breadcrumbs, String uri) {
    TourActivityTree tree = new PlatformDataCache(context).getActivityTree();
    Intent intent = null;

    if (uri.equals("menu://tourPlannerAToB")) { // no tour given
      // With no tours at all, no branch matches and the method returns null.
      if (tree.getActivityCount() > 1) { // many tours -> submenu
        intent = new Intent(context, SubmenuNavigationActivity.class);
        intent.putExtra("headerText", breadcrumbs);
        intent.putExtra("navigationMenu", tree.buildNavigationItem(breadcrumbs));
      } else if (tree.getActivityCount() == 1) { // only one tour -> open it directly
        ActivityData activityData = new ActivityData(tree, tree.getFirstActivity());
        intent = new Intent(context, AToBActivity.class);
        intent.putExtra("activity_data", activityData);
      }
    } else { // loads the selected tour
      String uriArg = uri.replace("menu://tourPlannerAToB/", "");
      ActivityData activityData = new ActivityData(tree, tree.getActivityByIdOrDefault(uriArg));

      intent = new Intent(context, AToBActivity.class);
      intent.putExtra("activity_data", activityData);
    }
    return intent;
  }
}
