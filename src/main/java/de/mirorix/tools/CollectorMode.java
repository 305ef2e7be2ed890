package de.mirorix.tools;

/**
 * Actions of the content collector notification; the value is the PendingIntent request code.
 */
enum CollectorMode {
    OPEN_COLLECTOR(1), OPEN_RAFFLE(2), STOP(3);

    private final int value;

    CollectorMode(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
