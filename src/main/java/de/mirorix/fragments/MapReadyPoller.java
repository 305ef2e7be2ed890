/*
 * Polls every 500 ms until the routing fragment's map is ready, then tells the routing listener to
 * reset and clears every pending callback on the handler, which ends the polling.
 */
package de.mirorix.fragments;

import android.os.Handler;

class MapReadyPoller implements Runnable {
    final RoutingMapFragment routingFragment;
    final Handler handler;

     MapReadyPoller(RoutingMapFragment routingFragment, Handler handler) {
        this.routingFragment = routingFragment;
        this.handler = handler;
    }
    @Override
    public void run() {
        if (routingFragment.getMapController().isMapReady()) {
            if (routingFragment.routingListener != null) {
                routingFragment.routingListener.onReset();
            }
            handler.removeCallbacksAndMessages(null);
        } else {
            // if still not initialized, repeat poll
            handler.postDelayed(this, 500);
        }
    }
}
