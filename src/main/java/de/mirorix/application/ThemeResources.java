/*
 * Supplies this theme's drawable and color resource ids for splash, backgrounds, tables, lists and
 * grids, each one fixed at compile time. getListTextColorStateList is the only method that
 * resolves a value itself: it loads the text color selector through ContextCompat with the
 * application context.
 */
package de.mirorix.application;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import de.mirorix.alpregio.Emsland.R;

/**
 * Konfiguration einer Theme über Resources.
 */
public class ThemeResources implements ThemeResourceSource {

    @Override
    public int getSplashImageResId() {
        // LayoutConfigs passes this id into the splash config.
        return R.drawable.splash;
    }

    @Override
    public int getMainBackgroundResId() {
        // Used as the main menu background in LayoutConfigs.
        return R.drawable.mainbackground;
    }

    @Override
    public int getTableBackgroundResId() {
        // Serves as the background for both the submenu and the submenu fallback config.
        return R.drawable.tablebackground;
    }

    @Override
    public int getTableColorResId() {
        return R.color.table_color;
    }

    @Override
    public int getTableAlternatingColorResId() {
        return R.color.table_alternating_color;
    }

    @Override
    public int getTableDividerColorResId() {
        // This divider color goes to the main menu; the submenu uses the separate id below.
        return R.color.table_divider_color;
    }

    @Override
    public int getTableDividerColorSubmenuResId() {
        return R.color.table_divider_color_submenu;
    }

    @Override
    public int getTableTextColorResId() {
        return R.color.table_text_color;
    }

    @Override
    public int getActiveTableTextColorResId() {
        return R.color.activetable_text_color;
    }

    @Override
    public ColorStateList getListTextColorStateList() {
        // Resolved on every call rather than cached, and it needs the application context to be
        // available.
        return ContextCompat.getColorStateList(MyApplication.getAppContext(), R.color.list_text_selector);
    }

    @Override
    public int getListBackgroundSelectorResId() {
        return R.color.list_background_selector;
    }

    @Override
    public int getListAlternatingBackgroundSelectorResId() {
        return R.color.list_alternating_background_selector;
    }

    @Override
    public int getGridBackgroundSelectorResId() {
        return R.color.grid_background_selector;
    }

    @Override
    public int getGridBackgroundSelectorWithBorderResId() {
        return R.color.grid_background_selector_with_border;
    }
}
