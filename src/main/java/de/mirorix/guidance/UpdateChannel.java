/*
 * Pairs one WearDataRequest with the throttling state that WearableDataSync uses. intervalMillis
 * is the minimum gap between sends (20000 until a watch requests another value). lastSentMillis is
 * the wall-clock time of the last send; because it starts at 0, the first interval check in
 * handleUpdate2 always passes.
 */
package de.mirorix.guidance;

import com.app.wear.WearDataRequest;

class UpdateChannel {
     final WearableDataSync owner;
     private final WearDataRequest channel;
     private long intervalMillis;
     private long lastSentMillis;

     UpdateChannel(WearableDataSync owner, WearDataRequest channel) {
         this.owner = owner;
         this.channel = channel;
         this.intervalMillis = 20000;
         this.lastSentMillis = 0;
     }

     public WearDataRequest getChannel() {
         return channel;
     }

     public void setIntervalMillis(long intervalMillis) {
         this.intervalMillis = intervalMillis;
     }

     public long getIntervalMillis() {
         return intervalMillis;
     }

     public void setLastSentMillis(long timeMillis) {
         lastSentMillis = timeMillis;
     }

     public long getLastSentMillis() {
         return lastSentMillis;
     }
}
