package de.mirorix.application;

/**
 * Lists the stages a geo game or station can be in, each tied to the int that preferences store.
 */
enum GameState {
    NEW(0),
    STARTED(1),
    PAUSED(2),
    REACHED_STATION(3),
    ANSWERED_QUIZ(4);

    /**
     * The stored int. Values 0..4 are unique, so fromValue maps each one back.
     */
    private int v;

    GameState(int v) {
        this.v = v;
    }

    // Unknown values fall back to NEW
    public static GameState fromValue(int v) {
        for (GameState state: values())
            if (state.getValue() == v)
                return state;
        return NEW;
    }

    public int getValue() {
        return v;
    }
}
