package de.mirorix.saveoffline;

/**
 * The Class OfflineException.
 */
public class OfflineException extends Exception {

    /**
     * Instantiates a new offline exception.
     *
     * @param message The message to wrap.
     */
    public OfflineException(String message) {
        // Checked exception that carries only a message, with no cause.
        super(message);
    }
}
