/*
 * Builds menu and splash layout descriptions from resources and from the theme provider, then
 * caches them: the splash config, the main menu, the submenu, a list-based submenu fallback, and
 * two plain-layout flags. Each getter creates its object on the first call and returns that same
 * instance afterwards. Margins come from string resources parsed as floats. Layouts come from
 * MenuLayout's own cached resource values.
 */
package de.mirorix.application;

import de.mirorix.alpregio.Emsland.R;

public class LayoutConfigs extends ResourceHelper {
    // Layout Configs:
    private SplashConfig splashConfig;
    private MenuLayoutConfig mainMenuConfig;
    private MenuLayoutConfig submenuConfig;
    private MenuLayoutConfig submenuFallbackConfig;
    private Boolean blackInfoButton = null;
    private Boolean plainLayout = null;

    // Theme
    private ThemeResourceSource resourceSource = AppConfig2.getThemeProvider();

    ///////// Public Configuration-Methods /////////////////////////////////////////////////////////

    public SplashConfig getSplashConfig() {
        if (splashConfig == null) {
            // The splash config uses its own alignment and footer resources, separate from the
            // main menu ones used below.
            splashConfig = new SplashConfig(resourceSource.getSplashImageResId(), getBoolean(R.bool.splash_align_background_image_on_top),
                    getBoolean(R.bool.splash_show_outdooractive_footer));
        }
        return splashConfig;

    }

    public MenuLayoutConfig getMainMenuConfig() {
        if (mainMenuConfig == null) {
            // A missing margin string makes getString return null, and Float.parseFloat then
            // throws NullPointerException. A non-numeric value throws NumberFormatException.
            // Neither case has a fallback.
            mainMenuConfig = new MenuLayoutConfig(resourceSource.getMainBackgroundResId(), getBoolean(R.bool.align_background_image_on_top),
                    getBoolean(R.bool.show_outdooractive_footer), MenuLayout.getMenuLayout(),
                    Float.parseFloat(getString(R.string.mainlist_margin_top_percent)),
                    Float.parseFloat(getString(R.string.mainlist_margin_bottom_percent)), resourceSource.getTableDividerColorResId());
        }
        return mainMenuConfig;
    }

    public MenuLayoutConfig getSubmenuConfig() {
        if (submenuConfig == null) {
            // The submenu always has the footer off (fixed false) and uses the submenu divider
            // color instead of the main one.
            submenuConfig = new MenuLayoutConfig(resourceSource.getTableBackgroundResId(), getBoolean(R.bool.submenu_align_background_image_on_top),
                    false, MenuLayout.getSubmenuLayout(), Float.parseFloat(getString(R.string.submenulist_margin_top_percent)),
                    Float.parseFloat(getString(R.string.submenulist_margin_bottom_percent)), resourceSource.getTableDividerColorSubmenuResId());
        }
        return submenuConfig;
    }

    public MenuLayoutConfig getSubmenuFallbackConfig() {
        if (submenuFallbackConfig == null) {
            // Keeps the submenu layout when it is LIST or LISTWITHICONS; otherwise it forces LIST
            // and sets the bottom margin to 0. For example, a submenu layout of ICONGRID gives
            // LIST with bottom margin 0, while LISTWITHICONS keeps its layout and its parsed
            // bottom margin.
            submenuFallbackConfig = new MenuLayoutConfig(resourceSource.getTableBackgroundResId(), getBoolean(R.bool.submenu_align_background_image_on_top),
                    false, MenuLayout.getSubmenuLayout().isList() ? MenuLayout.getSubmenuLayout() : MenuLayout.LIST,
                    Float.parseFloat(getString(R.string.submenulist_margin_top_percent)),
                    MenuLayout.getSubmenuLayout().isList() ? Float.parseFloat(getString(R.string.submenulist_margin_bottom_percent)) : 0F,
                    resourceSource.getTableDividerColorSubmenuResId());
        }
        return submenuFallbackConfig;
    }

    public boolean isBlackInfoButton() {
        if (blackInfoButton == null) {
            blackInfoButton = getBoolean(R.bool.use_black_info_button);
        }
        // The resource takes effect only when the layout is plain. If use_black_info_button is
        // true but the main menu is LISTWITHICONS, this returns false.
        return isPlainLayout() && blackInfoButton;
    }

    public boolean isPlainLayout() {
        if (plainLayout == null) {
            // "Plain" is defined as "not styled": the main menu is a plain LIST. The value is taken once and
            // cached.
            plainLayout = !MenuLayout.getMenuLayout().isNotList();
        }
        return plainLayout;
    }
}
