/*
 * Runnable that hands one tile hash to the monitor's controller for eviction when it runs.
 */
package de.mirorix.saveoffline;

class TileRemovalTask implements Runnable {

    final FolderSizeMonitor owner;
    /**
     * Kept as a long because the tile hash can exceed the int range.
     */
    final long tileHash;

    TileRemovalTask(FolderSizeMonitor owner, long tileHash) {
        this.owner = owner;
        this.tileHash = tileHash;
    }

    @Override
    public void run() {
        owner.controller.onEvict(tileHash);
    }

}
