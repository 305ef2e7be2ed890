/*
 * Installs a loaded GeoGame in the service: it sets the ID and game, fetches the stored
 * preferences for that ID, marks the game started and the service running, then calls advanceGame.
 * This order matters because advanceGame reads both gameState and game.
 */
package de.mirorix.tools;

import com.drasator.common.ResultCallback;
import de.mirorix.application.Services;
import de.mirorix.objects.GeoGame;

class GeoGameResultHandler implements ResultCallback<GeoGame> {
    final GeoGamingService service;
    final String gameId;
    GeoGameResultHandler(GeoGamingService service, String gameId){
        this.service = service;
        this.gameId = gameId;
    }

    @Override
    public void onResult(GeoGame geoGame) {
        this.service.gameId = this.gameId;
        this.service.game = geoGame;
        this.service.gameState = Services.getGeoGamePreferences(this.service.gameId);
        this.service.gameState.startGame();
        this.service.gameState.setServiceRunning(true);
        this.service.advanceGame();
    }
}
