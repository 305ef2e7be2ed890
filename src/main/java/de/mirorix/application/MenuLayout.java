/*
 * Lists the menu presentation styles, each tied to an integer code, and resolves the main menu and
 * submenu styles from integer resources. Both resolved styles are cached in static fields on first
 * request and kept for the life of the process. An unknown code or a missing resource falls back
 * to LIST.
 */
package de.mirorix.application;

import android.content.res.Resources;

import de.mirorix.alpregio.Emsland.R;

public enum MenuLayout {
    LIST(0),
    LISTWITHICONS(1),
    ICONGRID(2),
    ICONGRIDTRANSPARENT(3),
    ICONGRIDADAC(4),
    ICONLISTADAC(-4),
    ICONGRIDVERTICAL(5),
    ICONGRIDVERTICALTRANSPARENT(6);

    private static MenuLayout menuLayout = null;
    private static MenuLayout submenuLayout = null;

    private int value;

    MenuLayout(int value) {
        this.value = value;
    }

    private static MenuLayout fromResourceId(int resourceId) {
        MenuLayout result;
        // A missing resource is printed and mapped to LIST rather than thrown.
        try {
            int value = MyApplication.getResourceInteger(resourceId);
            result = fromValue(value);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            result = LIST;
        }
        return result;
    }

    private static MenuLayout fromValue(int value) {
        // A linear search over all constants. Example: -4 gives ICONLISTADAC, while 7 matches
        // nothing and gives LIST.
        for (MenuLayout menuLayout : values()) {
            if (menuLayout.getValue() == value) {
                return menuLayout;
            }
        }
        return LIST;
    }

    public static MenuLayout getMenuLayout() {
        if (menuLayout == null) {
            menuLayout = fromResourceId(R.integer.menu_layout_type);
        }
        return menuLayout;
    }

    public static MenuLayout getSubmenuLayout() {
        if (submenuLayout == null) {
            submenuLayout = fromResourceId(R.integer.submenu_layout_type);
            // Raster im Untermenü als Liste darstellen
            if (submenuLayout == ICONGRIDADAC) {
                submenuLayout = ICONLISTADAC;
            }
        }
        return submenuLayout;
    }

    public int getValue() {
        return value;
    }

    public boolean isList() {
        return this == LIST || this == LISTWITHICONS;
    }

    public boolean isTransparent() {
        return this == ICONGRIDTRANSPARENT || this == ICONGRIDVERTICALTRANSPARENT;
    }

    public boolean isNotList() {
        // Only LIST counts as a list here. LISTWITHICONS is "not list" by this test, even though
        // isList() returns true for it.
        return this != LIST;
    }

    public boolean isNotGrid() {
        // Vertical and ADAC grids are not counted as grids by this test; only ICONGRID and
        // ICONGRIDTRANSPARENT are.
        return this != ICONGRID && this != ICONGRIDTRANSPARENT;
    }
}
