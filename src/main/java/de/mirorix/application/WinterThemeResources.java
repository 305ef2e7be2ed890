package de.mirorix.application;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import de.mirorix.alpregio.Emsland.R;

/**
 * Returns resource ids for the caller to resolve, except getListTextColors, which resolves a
 * ColorStateList itself.
 */
public class WinterThemeResources implements ThemeResourceSource {

    @Override
    public int getSplashDrawable() {
        return R.drawable.splash_winter;
    }

    @Override
    public int getMainBackgroundDrawable() {
        return R.drawable.mainbackground_winter;
    }

    @Override
    public int getTableBackgroundDrawable() {
        return R.drawable.tablebackground_winter;
    }

    @Override
    public int getTableColor() {
        return R.color.table_winter_color;
    }

    @Override
    public int getTableAlternatingColor() {
        return R.color.table_winter_alternating_color;
    }

    @Override
    public int getTableDividerColor() {
        return R.color.table_winter_divider_color;
    }

    @Override
    public int getSubmenuDividerColor() {
        // Submenus use their own divider colour resource, separate from the table divider.
        return R.color.table_winter_divider_color_submenu;
    }

    @Override
    public int getTableTextColor() {
        return R.color.table_winter_text_color;
    }

    @Override
    public int getActiveTableTextColor() {
        return R.color.activetable_winter_text_color;
    }

    @Override
    public ColorStateList getListTextColors() {
        // Uses the static application context, so this only works after MyApplication.onCreate has
        // run.
        return ContextCompat.getColorStateList(MyApplication.getAppContext(), R.color.list_text_selector_winter);
    }

    @Override
    public int getListBackgroundSelector() {
        return R.color.list_background_selector_winter;
    }

    @Override
    public int getListAlternatingBackgroundSelector() {
        return R.color.list_alternating_background_selector_winter;
    }

    @Override
    public int getGridBackgroundSelector() {
        return R.color.grid_background_selector_winter;
    }

    @Override
    public int getGridBorderBackgroundSelector() {
        return R.color.grid_background_selector_with_border_winter;
    }
}
