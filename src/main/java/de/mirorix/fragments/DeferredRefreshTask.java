/*
 * Runnable that calls refreshMapContent on the host map fragment when run.
 */
package de.mirorix.fragments;

class DeferredRefreshTask implements Runnable {

    final BaseMapFragment host;

    DeferredRefreshTask(BaseMapFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.refreshMapContent();
    }
}
