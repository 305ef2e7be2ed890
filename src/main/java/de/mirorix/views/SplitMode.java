package de.mirorix.views;

/**
 * The available split modes.
 */
public enum SplitMode {
    SINGLE,

    SPLIT,

    SPLIT_TEXT_LEFT,

    SPLIT_TEXT_RIGHT;

    /** Whether this is one of the split text modes. */
    public boolean isSplitText() {
        // SINGLE and SPLIT are not split text modes.
        return this == SPLIT_TEXT_LEFT || this == SPLIT_TEXT_RIGHT;
    }
}
