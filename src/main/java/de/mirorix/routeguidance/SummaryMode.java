/*
 * The route portion the summary shows; next cycles ALL, PAST, REMAINING and back to ALL, and its
 * default branch also gives ALL.
 */
package de.mirorix.routeguidance;

public enum SummaryMode {

    ALL,

    PAST,

    REMAINING;

    public SummaryMode next() {
        SummaryMode mode;
        switch (this) {
        case ALL:
            mode = PAST;
            break;
        case PAST:
            mode = REMAINING;
            break;
        case REMAINING:
            mode = ALL;
            break;
        default:
            mode = ALL;
        }
        return mode;
    }
}
