/*
 * Runnable that, when run, calls clear2 on the fragment's adapter; clearItems hands it to
 * runIfActive instead of clearing the adapter directly.
 */
package de.mirorix.fragments;

class AdapterReloadRunnable implements Runnable {

    final DetailListFragment fragment;

    AdapterReloadRunnable(DetailListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.clear2();
    }
}
