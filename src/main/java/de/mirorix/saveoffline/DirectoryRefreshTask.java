/*
 * Runs on the UI thread and reloads the chooser's current directory, which rebuilds the list and
 * restarts its observer.
 */
package de.mirorix.saveoffline;

class DirectoryRefreshTask implements Runnable {

    final DirectoryObserver observer;

    DirectoryRefreshTask(DirectoryObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (observer.dialog.currentDirectory != null) {
            observer.dialog.navigateTo(observer.dialog.currentDirectory);
        }
    }
}
