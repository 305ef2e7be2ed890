package de.mirorix.bundles;

/**
 * Quelle einer Objektliste.
 * 
 */
public enum ObjectListSource {

    /**
     * Tourenliste für Kategorien.
     */
    CATEGORY,

    /**
     * Tourenliste für Favoriten.
     */
    FAVORITES,

    /**
     * Liste der aufgezeichneten Touren.
     */
    TRACKS,

    /**
     * Liste von Objektnummern.
     */
    OBJECT_ID_LIST;
}
