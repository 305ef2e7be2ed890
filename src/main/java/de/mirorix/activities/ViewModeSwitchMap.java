package de.mirorix.activities;

import de.mirorix.application.MenuLayout;

// Maps MenuLayout (view mode) ordinals to the case indices used by switch statements.
class ViewModeSwitchMap {
    /**
     * Indexed by ordinal. Entries left at 0 match no case, so an unlisted MenuLayout falls to the
     * default branch.
     */
    static final int[] $SwitchMap$de$mirorix$application$ViewMode = new int[MenuLayout.values().length];

    static {
        // Each entry is guarded separately, so a constant absent from MenuLayout at run time only
        // leaves its slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$de$mirorix$application$ViewMode[MenuLayout.LIST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[MenuLayout.LISTWITHICONS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[MenuLayout.ICONGRID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[MenuLayout.ICONGRIDTRANSPARENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[MenuLayout.ICONGRIDADAC.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[MenuLayout.ICONLISTADAC.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[MenuLayout.ICONGRIDVERTICAL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[MenuLayout.ICONGRIDVERTICALTRANSPARENT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
