/*
 * Supplies, per theme, the resource ids for the splash image, backgrounds, table colours and list
 * or grid selectors, so views can be styled without knowing which theme is active.
 */
package de.mirorix.application;

import android.content.res.ColorStateList;

/**
 * Resource ids of one theme (summer: ThemeResources, winter: WinterThemeResources).
 */
public interface ThemeResourceSource {

    int getSplashImageResId();

    int getMainBackgroundResId();

    int getTableBackgroundResId();

    int getTableColorResId();

    int getTableAlternatingColorResId();

    int getTableDividerColorResId();

    int getTableDividerColorSubmenuResId();

    int getTableTextColorResId();

    int getActiveTableTextColorResId();

    /**
     * Returns a ColorStateList itself rather than an id, unlike the other members.
     */
    ColorStateList getListTextColorStateList();

    int getListBackgroundSelectorResId();

    int getListAlternatingBackgroundSelectorResId();

    int getGridBackgroundSelectorResId();

    int getGridBackgroundSelectorWithBorderResId();
}
