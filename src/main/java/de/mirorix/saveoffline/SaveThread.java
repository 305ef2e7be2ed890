/*
 * Builds the owning job's content values off the calling thread while execute downloads tiles.
 */
package de.mirorix.saveoffline;

class SaveThread extends Thread {
    final OfflineDownloadJob owner;

    SaveThread(OfflineDownloadJob owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.buildContentValues();
    }
}
