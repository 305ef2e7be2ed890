package de.mirorix.activities;

import de.mirorix.application.ViewMode;

// Maps ViewMode ordinals to the case indices used by switch statements.
class ViewModeSwitchMap {
    /**
     * Indexed by ordinal. Entries left at 0 match no case, so an unlisted ViewMode falls to the
     * default branch.
     */
    static final int[] $SwitchMap$de$mirorix$application$ViewMode = new int[ViewMode.values().length];

    static {
        // Each entry is guarded separately, so a constant absent from ViewMode at run time only
        // leaves its slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$de$mirorix$application$ViewMode[ViewMode.LIST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[ViewMode.LISTWITHICONS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[ViewMode.ICONGRID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[ViewMode.ICONGRIDTRANSPARENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[ViewMode.ICONGRIDADAC.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[ViewMode.ICONLISTADAC.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[ViewMode.ICONGRIDVERTICAL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$mirorix$application$ViewMode[ViewMode.ICONGRIDVERTICALTRANSPARENT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
