/*
 * Styles the way list of AdacWayListFragment once it has been posted to the list view: it reserves
 * room at the bottom for the icon navigation bar and draws transparent dividers two
 * density-independent pixels tall.
 */
package de.mirorix.routing;

import android.graphics.drawable.ColorDrawable;
import android.widget.RelativeLayout;

import de.mirorix.application.MyApplication;
import de.mirorix.iconnav.IconNavMetrics;
import de.mirorix.util.LayoutUtils;
import de.mirorix.views.DnDListView;

class AdacListSetupRunnable implements Runnable {
    final AdacWayListFragment owner;
    final DnDListView listView;
    AdacListSetupRunnable(AdacWayListFragment owner, DnDListView listView) {
        this.owner = owner;
        this.listView = listView;
    }

    @Override
    public void run() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        final int offset = IconNavMetrics.getBarHeight(MyApplication.getAppContext());
        params.bottomMargin = offset;

        // A ColorDrawable of color 0 is fully transparent, so each divider shows only as a gap.
        final ColorDrawable dividerColor = new ColorDrawable(0);
        listView.setDivider(dividerColor);
        listView.setDividerHeight(LayoutUtils.dpToPxRounded(MyApplication.getAppContext(), 2.0f));
    }
}
