/*
 * Runnable that WearableDataSync.handleUpdate2 posts for a delayed send. When it fires, it looks
 * up its path in the owner's channel map and sends that channel's current data through the owner.
 */
package de.mirorix.guidance;

import de.mirorix.util.DebugLog;

class IntervalUpdateTask implements Runnable {
    final WearableDataSync owner;
    final String path;

    IntervalUpdateTask(WearableDataSync owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {

        UpdateChannel guidanceChannel = owner.channels.get(path);
        owner.sendUpdate(guidanceChannel);
        DebugLog.error(getClass(), "handleUpdate() UPDATED (interval-based) " + path);
    }
}
