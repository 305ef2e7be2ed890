/*
 * Runs a background thread that measures the total size of a directory tree, posts a
 * TileRemovalTask with that size to a Handler, and then sleeps on a shared lock until notified. It
 * repeats this while it is not stopped and the callback's clearRoute() returns true. start()
 * creates and starts a FileObserver on the same directory before the thread begins, and run()
 * stops that observer on exit, so the monitor has to be launched through start(). stopWaiting()
 * ends the loop by setting the flag and waking the thread.
 */
package de.mirorix.saveoffline;

import android.os.FileObserver;
import android.os.Handler;

import java.io.File;

public class FolderSizeMonitor extends Thread {
    private File directory;
    private Handler handler;
    Object lock;
    private boolean stopped;
    EvictionCallback controller;
    private FileObserver observer;

    public FolderSizeMonitor(EvictionCallback controller, File directory) {
        this.controller = controller;
        this.directory = directory;
        this.lock = new Object();
        this.stopped = false;
        this.handler = new Handler();
    }

    /**
     * Sums file lengths recursively. A null or missing path gives 0, a plain file gives its own
     * length, and a directory whose listing fails adds nothing.
     */
    private static long directorySize(File filePath) {
        long size = 0;
        if (filePath != null && filePath.exists()) {
            if (filePath.isDirectory()) {
                File[] files = filePath.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            size += directorySize(file);
                        } else {
                            size += file.length();
                        }
                    }
                }
            } else {
                size = filePath.length();
            }
        }
        return size;
    }

    public void stopWaiting() {
        synchronized (lock) {
            this.stopped = true;
            lock.notify();
        }
    }

    @Override
    public void run() {
        while (!stopped && this.controller.clearRoute()) {
            long dirSize = directorySize(this.directory);
            this.handler.post(new de.mirorix.saveoffline.TileRemovalTask(this, dirSize));
            synchronized (lock) {
                try {
                    // The flag is checked under the lock, so a stopWaiting() that ran before this
                    // point is seen here and the thread does not go to sleep after being stopped.
                    if (!stopped) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        observer.stopWatching();
    }

    @Override
    public void start() {
        observer = new FileChangeObserver(this, this.directory.getAbsolutePath());
        observer.startWatching();
        super.start();
    }
}
