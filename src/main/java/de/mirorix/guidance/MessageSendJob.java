/*
 * Background computation that ConnectIqManager.sendMessage hands to AsyncRunner. compute delegates
 * to sendInBackground, which returns owner.sendToDevices(message): the count of devices reached,
 * or -1.
 */
package de.mirorix.guidance;

import com.drasator.common.AsyncJob;
import com.drasator.common.Computation;

class MessageSendJob implements Computation<Integer> {
    final ConnectIqManager owner;
    final String message;

    MessageSendJob(ConnectIqManager owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public Integer compute(AsyncJob<Void, Void, Integer> job) {
        return sendInBackground(job);
    }

    public Integer sendInBackground(AsyncJob<Void, Void, Integer> job) {
        return owner.sendToDevices(message);
    }
}
