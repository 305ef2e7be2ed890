/*
 * Answers every ThemeResourceSource query with a fixed winter variant: splash and background
 * drawables, table colors, and list and grid selectors.
 */
package de.mirorix.application;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import de.mirorix.alpregio.Emsland.R;

/**
 * Returns resource ids for the caller to resolve, except getListTextColorStateList, which resolves a
 * ColorStateList itself.
 */
public class WinterThemeResources implements ThemeResourceSource {

    @Override
    public int getSplashImageResId() {
        return R.drawable.splash_winter;
    }

    @Override
    public int getMainBackgroundResId() {
        return R.drawable.mainbackground_winter;
    }

    @Override
    public int getTableBackgroundResId() {
        return R.drawable.tablebackground_winter;
    }

    @Override
    public int getTableColorResId() {
        return R.color.table_winter_color;
    }

    @Override
    public int getTableAlternatingColorResId() {
        return R.color.table_winter_alternating_color;
    }

    @Override
    public int getTableDividerColorResId() {
        return R.color.table_winter_divider_color;
    }

    @Override
    public int getTableDividerColorSubmenuResId() {
        return R.color.table_winter_divider_color_submenu;
    }

    @Override
    public int getTableTextColorResId() {
        return R.color.table_winter_text_color;
    }

    @Override
    public int getActiveTableTextColorResId() {
        return R.color.activetable_winter_text_color;
    }

    @Override
    public ColorStateList getListTextColorStateList() {
        // Resolved against the application context, so this must run after MyApplication.onCreate
        // has set it. ContextCompat performs the lookup across API levels.
        return ContextCompat.getColorStateList(MyApplication.getAppContext(), R.color.list_text_selector_winter);
    }

    @Override
    public int getListBackgroundSelectorResId() {
        // These selector ids live under R.color, so they name color state resources rather than
        // drawables.
        return R.color.list_background_selector_winter;
    }

    @Override
    public int getListAlternatingBackgroundSelectorResId() {
        return R.color.list_alternating_background_selector_winter;
    }

    @Override
    public int getGridBackgroundSelectorResId() {
        return R.color.grid_background_selector_winter;
    }

    @Override
    public int getGridBackgroundSelectorWithBorderResId() {
        return R.color.grid_background_selector_with_border_winter;
    }
}
