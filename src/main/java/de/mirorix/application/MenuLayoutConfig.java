/*
 * Extends the splash settings (image, top alignment, footer) with a menu layout, top and bottom
 * margins given as percentages, and a divider color resource id. All values are set in the
 * constructor and only read through the getters.
 */
package de.mirorix.application;

public class MenuLayoutConfig extends SplashConfig {

    private MenuLayout layout;
    private float marginTopPercent;
    private float marginBottomPercent;
    private int dividerColorResId;

    public MenuLayoutConfig(int imageResId, boolean alignBackgroundOnTop, boolean showFooter,
                            MenuLayout layout, float marginTopPercent, float marginBottomPercent, int dividerColorResId) {
        super(imageResId, alignBackgroundOnTop, showFooter);
        this.layout = layout;
        // The margins are stored exactly as passed. LayoutConfigs parses them from string
        // resources, and there is no range check here.
        this.marginTopPercent = marginTopPercent;
        this.marginBottomPercent = marginBottomPercent;
        this.dividerColorResId = dividerColorResId;
    }

    public MenuLayout getLayout() {
        return layout;
    }

    public float getMarginTopPercent() {
        return marginTopPercent;
    }

    public float getMarginBottomPercent() {
        return marginBottomPercent;
    }

    public int getDividerColorResId() {
        return dividerColorResId;
    }
}
