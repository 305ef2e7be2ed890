/*
 * Persists the progress of one geo game in a preferences file named per game id. The overall stage
 * is stored under "gamestate" and each station's stage under "stationstate_" plus its id, all as
 * GameState ints. The current station id and the set of activated station ids are stored
 * alongside. Methods acting on the current station read "currentstationid", so startStation must
 * run first for reachStation or finishQuiz to write the right station key.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;

import com.drasator.common.BasePrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GeoGamePreferences extends BasePrefs {

    public GeoGamePreferences(Context context, String gameId) {
        super(context, "GEOGAME_PREFERENCES_" + gameId);
    }

    private void saveCurrentStationState(GameState state) {
        saveStationState(buildStationStateKey(getCurrentStationId()), state);
    }

    /**
     * Takes a full preference key rather than a bare id; callers pass either a built station key
     * or "gamestate".
     */
    private void saveStationState(String stationId, GameState state) {
        putInt(stationId, state.getValue());
    }

    private void saveGameState(GameState state) {
        saveStationState("gamestate", state);
    }

    private static String buildStationStateKey(String stationId) {
        return "stationstate_" + stationId;
    }

    private GameState readState(String stateKey) {
        return GameState.fromValue(getInt(stateKey, 0));
    }

    private Set<String> getActivatedStationIds() {
        return getStringSet("activatedstationids", new HashSet<String>());
    }

    /**
     * With no current station, the key becomes "stationstate_null", which is unset, so the state
     * reads as NEW.
     */
    private GameState getCurrentStationState() {
        return readState(buildStationStateKey(getCurrentStationId()));
    }

    private GameState getGameState() {
        return readState("gamestate");
    }

    public void setServiceRunning(boolean serviceRunning) {
        putBoolean("serviceisrunning", serviceRunning);
    }

    /**
     * Once the game's quiz is answered, start and pause leave ANSWERED_QUIZ in place.
     */
    public void startGame() {
        if (!isQuizDone())
            saveGameState(GameState.STARTED);
    }

    public void pauseGame() {
        if (!isQuizDone())
            saveGameState(GameState.PAUSED);
    }

    public void answerQuiz(String hint) {
        saveGameState(GameState.ANSWERED_QUIZ);

        putString("hint", hint);
    }

    public String getHint() {
        return getString("hint", (String) null);
    }

    public void startStation(String stationId) {
        putString("currentstationid", stationId);
        saveCurrentStationState(GameState.STARTED);

        // The set is written back only when the id is new, so restarting a station leaves it
        // untouched.
        Set<String> activatedStationIds = getActivatedStationIds();
        if (!activatedStationIds.contains(stationId)) {
            activatedStationIds.add(stationId);
            putStringSet("activatedstationids", activatedStationIds);
        }
    }

    public void reachStation() {
        saveCurrentStationState(GameState.REACHED_STATION);
        saveGameState(GameState.REACHED_STATION);
    }

    public boolean isStationReached(String stationId) {
        GameState state = readState(buildStationStateKey(stationId));

        return state.equals(GameState.REACHED_STATION) || state.equals(GameState.ANSWERED_QUIZ);
    }

    /**
     * The station moves to ANSWERED_QUIZ while the game goes to PAUSED, unless the game quiz is
     * already answered.
     */
    public void finishQuiz() {
        saveCurrentStationState(GameState.ANSWERED_QUIZ);
        pauseGame();
    }

    public boolean isQuizAnswered(String stationId) {
        return readState(buildStationStateKey(stationId)).equals(GameState.ANSWERED_QUIZ);
    }

    /**
     * True for STARTED, PAUSED and REACHED_STATION; false for NEW and ANSWERED_QUIZ.
     */
    public boolean isGameStarted() {
        return !getGameState().equals(GameState.NEW) && !isQuizDone();
    }

    public boolean isGamePaused() {
        return getGameState().equals(GameState.PAUSED);
    }

    /**
     * Leaves only STARTED and REACHED_STATION counting as running.
     */
    public boolean isGameRunning() {
        return isGameStarted() && !isGamePaused() && !isQuizDone();
    }

    public boolean isQuizDone() {
        return getGameState().equals(GameState.ANSWERED_QUIZ);
    }

    public boolean isStationStarted() {
        return getCurrentStationState().equals(GameState.STARTED);
    }

    public boolean isCurrentStationReached() {
        return getCurrentStationState().equals(GameState.REACHED_STATION);
    }

    public ArrayList<String> getActivatedStations() {
        return new ArrayList<>(getActivatedStationIds());
    }

    public String getCurrentStationId() {
        return getString("currentstationid", (String) null);
    }

    public Ooi getCurrentOoi() {
        return new Ooi(getCurrentStationId(), OoiType.POI);
    }
}
