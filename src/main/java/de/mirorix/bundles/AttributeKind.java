/*
 * Maps each form-field attribute kind to the HTML attribute that carries its value: BOOL uses
 * "checked", STRING uses "value".
 */
package de.mirorix.bundles;

/**
 * Werttyp eines Formularfeld-Attributs.
 */
public enum AttributeKind {
    /** Boolattribut. */
    BOOL("checked"),
    /** Textattribut. */
    STRING("value");
    
    private String attributeName;
    
    private AttributeKind(String s) {
        attributeName = s;
    }
    
    /** @return Attributnamen. */
    public String getAttributeName() {
        return attributeName;
    }
}
