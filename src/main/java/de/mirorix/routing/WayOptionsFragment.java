/*
 * Builds the way-options screen: a speed bar with text, one selector for the way type, one for a
 * line or round tour, and a close button. The speed bar is bound through the base class. The
 * showSpeedRange override mirrors the current options into the speed text and both selectors. The
 * selection listeners and the close button's listener are given this fragment.
 */
package de.mirorix.routing;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.WayOptions;
import de.mirorix.iconnav.IconNavMetrics;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.ADACSelectionView;
import de.mirorix.views.ADACTextButton;

import java.util.Locale;

/**
 * Fragment with way-type, tour-type and speed controls; the speed bar itself is handled by
 * BaseWayOptionsFragment.
 */
public class WayOptionsFragment extends BaseWayOptionsFragment {
    /**
     * Speed row whose height onViewCreated sets to the bar height.
     */
    private LinearLayout speedLayout;
    private TextView speedText;
    /**
     * The way selector is indexed by WayType ordinal; the type selector uses 0 for a line tour and
     * 1 for a round tour.
     */
    private ADACSelectionView wayView, typeView;

    /**
     * One entry per WayType in declaration order, keyed by enum name. showSpeedRange selects
     * entries by WayType.ordinal(), which follows this order.
     */
    private NavigationItem buildWayMenu() {
        NavigationItem parent = new NavigationItem("way_options", "submenu://4");
        for (WayType way : WayType.values())
            parent.addChild(new NavigationItem(getString(way.getNameResId()), way.name(), way.getIconResId()));
        return parent;
    }

    private NavigationItem buildWayTypeMenu() {
        // Entry order fixes the indices that showSpeedRange uses: 0 is the line tour and 1 the
        // round tour. Both entries have an empty key.
        NavigationItem parent = new NavigationItem("way_type", "submenu://" + 2);
        parent.addChild(new NavigationItem(getString(R.string.Streckentour), "", R.drawable.iconnav_btn_normale_tour));
        parent.addChild(new NavigationItem(getString(R.string.Rundtour), "", R.drawable.iconnav_btn_rundtour));
        return parent;
    }

    @Override
    protected void showSpeedRange(WayOptions p) {
        super.showSpeedRange(p);
        // Shows the speed with one decimal in the default locale, so 12.34 appears as 12.3, with a
        // comma in locales that use one.
        speedText.setText(getString(R.string.Geschwindigkeit) +
                String.format(Locale.getDefault(), " Ø: %.1f ", p.getSpeed()) +
                getString(R.string.km_h));

        int wayIndex = p.getWayType().ordinal();
        // compare if index changed
        if (wayIndex != wayView.getSelectedItemIndex() )
            wayView.setSelectedItemIndex(wayIndex);
        // Round tours select the second type entry, and all others the first.
        int typeIndex = p.isRoundTour() ? 1 : 0;
        // compare if index changed
        if (typeIndex != typeView.getSelectedItemIndex())
            typeView.setSelectedItemIndex(typeIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_adac_way_options, container, false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            v.setBackgroundResource(R.color.landscape_background_color);
        }
        // init speed layout
        speedLayout = (LinearLayout) v.findViewById(R.id.fragment_adac_way_options_speed);
        // init bar
        bindSpeedBar(v, R.id.fragment_adac_way_options_speed_seekbar);
        // init text
        speedText = (TextView) v.findViewById(R.id.fragment_adac_way_options_speed_text);

        wayView = (ADACSelectionView) v.findViewById(R.id.fragment_adac_way_options_way);
        wayView.setNavigationMenu(buildWayMenu());
        // Way and type selections go to separate listeners, each holding this fragment.
        wayView.setSelectionListener(new NavigationTypeListener(this));

        typeView = (ADACSelectionView) v.findViewById(R.id.fragment_adac_way_options_type);
        typeView.setNavigationMenu(buildWayTypeMenu());
        typeView.setSelectionListener(new NavigationToggleListener(this));

        // init dismiss option
        ADACTextButton closeBtn = (ADACTextButton) v.findViewById(R.id.fragment_adac_way_options_ok);
        closeBtn.setOnClickListener(new CloseClickListener(this));
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the finish item while these options are shown; the menu may not contain it.
        MenuItem finishMenuItem = menu.findItem(R.id.finish_menu_item);
        if (finishMenuItem != null)
            finishMenuItem.setVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // speedLayout was bound in onCreateView, which runs before this; its height is set to the
        // bar height from IconNavMetrics.
        ViewGroup.LayoutParams params = speedLayout.getLayoutParams();
        params.height = IconNavMetrics.getBarHeight(MyApplication.getAppContext());
    }
}
