package de.mirorix.views;

/**
 * Interface to validate titles.
 */
public interface TitleValidator {
    /**
     * Gets called when title validation occurrs.
     *
     * @param newTitle
     *            The title to check.
     * @return True if title is valid.
     */
    boolean validate(String newTitle);
}
