package de.mirorix.util;

/**
 * Decides whether distance-based sorting applies for the current location.
 */
public interface LocationCondition {

    /**
     * @return TRUE if the condition matches, otherwise FALSE.
     */
    boolean matches();
}
