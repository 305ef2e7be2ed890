package de.mirorix.tools;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.mirorix.activities.DetailsTabActivity;

/**
 * Binds a details screen to the {@link GeoGamingService}: the screen's listener is registered with the
 * game service, and the game is loaded (started) when the screen was opened to start it.
 */
public class TabServiceConnection implements ServiceConnection {

    final DetailsTabActivity activity;

    final String gameId;

    final boolean startGame;

    final ConnectionStateListener listener;

    private GeoGamingService service;

    private boolean bound;

    public TabServiceConnection(DetailsTabActivity activity, String gameId, boolean startGame,
            ConnectionStateListener listener) {
        this.activity = activity;
        this.gameId = gameId;
        this.startGame = startGame;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((GeoGamingBinder) binder).getService();
        bound = true;
        service.addListener(listener);
        // asked to start: the game is (re)loaded and goes on to its current or next station
        if (startGame) {
            service.loadGame(gameId);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        bound = false;
    }

    /**
     * Removes the listener and unbinds; the game service keeps running when it was started.
     */
    public void unbind() {
        if (service != null) {
            service.removeListener(listener);
        }
        // a binding whose connection has not arrived yet is released as well
        try {
            activity.unbindService(this);
        } catch (IllegalArgumentException e) {
            // no binding is registered for this connection
        }
        service = null;
        bound = false;
    }
}
