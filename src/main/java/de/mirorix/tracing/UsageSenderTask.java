/*
 * Background job that drains the tracker's pending events, groups them by aspect, and sends one or
 * more GET requests for each aspect. Failed requests have their events re-queued and re-cached.
 * doInBackground runs sendQueuedEvents; onPostExecute then sets lastSendTime, which the tracker's
 * five-minute rule reads. Draining the queue and clearing the cache happen under one pendingEvents
 * lock. Network calls run outside the lock, so trackAspect can keep queuing in the meantime.
 */
package de.mirorix.tracing;

import com.drasator.common.AsyncJob;

import de.mirorix.api.RequestUtils;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.HttpRequest;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UsageSenderTask extends AsyncJob<Void, Void, Void> {

    final AspectTracker tracker;

    UsageSenderTask(AspectTracker atracker) {
        this.tracker = atracker;
    }

    /**
     * Sends a single tracing request.
     *
     * @return true if the server answered with HTTP 200
     */
    private boolean sendRequest(String url) {
        HttpRequest client = new HttpRequest(MyApplication.getAppContext());
        // Any response code other than 200 counts as failure and leads the caller to re-queue.
        int code = client.get(url).getResponseCode();
        client.disconnect();

        if (code == 200) {
            DebugLog.debug(UsageSenderTask.this.getClass(), "Aspects sent out");
            return true;
        } else {
            DebugLog.error(UsageSenderTask.this.getClass(), "Error sending aspects");
            return false;
        }
    }

    protected Void sendQueuedEvents(Void... params) {
        // create request for every aspect
        final Map<AspectX, List<AspectEvent>> aspectEventsMap = new HashMap<>();

        // While this lock is held, trackAspect cannot add events, so every event is either drained
        // here or queued after the cache is cleared.
        synchronized (tracker.pendingEvents) {
            DebugLog.error(this.getClass(), tracker.pendingEvents.size() + " aspects events to send in queue ...");
            // sort entries by aspect type ...
            while (!tracker.pendingEvents.isEmpty()) {
                AspectEvent thisAspectEvent = tracker.pendingEvents.poll();

                // Keeps each aspect's events in queue order, one list per aspect.
                if (!aspectEventsMap.containsKey(thisAspectEvent.aspect)) {
                    List<AspectEvent> newList = new ArrayList<>();
                    newList.add(thisAspectEvent);
                    aspectEventsMap.put(thisAspectEvent.aspect, newList);
                } else {
                    aspectEventsMap.get(thisAspectEvent.aspect).add(thisAspectEvent);
                }
            }

            // clear cache
            tracker.cache.clear();
        }

        for (Map.Entry<AspectX, List<AspectEvent>> thisAspectEvents : aspectEventsMap.entrySet()) {
            AspectX aspectKey = thisAspectEvents.getKey();

            // Events with a null aspect, which cached entries can have, are skipped; they are
            // already gone from queue and cache, so they are dropped.
            if (aspectKey == null)
                continue;

            String[] urls;

            if (aspectKey.requiresIds) {
                // extract ids list from single events ...
                List<AspectEvent> aspectEvents = thisAspectEvents.getValue();
                List<String> ids = new ArrayList<>();
                for (AspectEvent anEvent : aspectEvents) {
                    ids.add(anEvent.objectId);
                }

                // Each returned string becomes one request's ids value; the retry path reads it
                // back out of the URL by splitting on commas.
                urls = RequestUtils.chunkIds(ids);

                for (int idx = 0; idx < urls.length; idx++) {
                    urls[idx] = tracker.buildUrl(aspectKey, urls[idx]);
                }
            }
            else {
                // no ids to chunk ...
                urls = new String[1];
                // One request stands for all grouped events of an id-less aspect, e.g. three
                // queued events give a single URL.
                urls[0] = tracker.buildUrlWithoutIds(aspectKey);
            }

            for (int reqIdx = 0; reqIdx < urls.length; reqIdx++) {
                DebugLog.error(this.getClass(), "sending out request " + reqIdx + " for aspect " + aspectKey.name());
                DebugLog.error(this.getClass(), "request: " + urls[reqIdx]);

                if (!sendRequest(urls[reqIdx])) {
                    // add back to queue on error
                    synchronized (tracker.pendingEvents) {
                        List<AspectEvent> requestEvents = new ArrayList<>();

                        if (aspectKey.requiresIds) {

                            // Ids are recovered from the URL text after "&ids=" (5 characters),
                            // e.g. "...&ids=a,b" gives "a,b" and two new events.
                            int idsIdx = urls[reqIdx].indexOf("&ids=");
                            String nextIds;

                            if (idsIdx != -1) {
                                nextIds = urls[reqIdx].substring(idsIdx + 5);

                                for (String nextId : nextIds.split(",")) {
                                    AspectEvent nextEvent = new AspectEvent(tracker, aspectKey, nextId);
                                    tracker.pendingEvents.add(nextEvent);
                                    requestEvents.add(nextEvent);
                                }
                            }
                        } else {
                            // On failure an id-less aspect is re-queued as one event however many
                            // were grouped, e.g. three become one.
                            AspectEvent nextEvent = new AspectEvent(tracker, aspectKey, null);
                            tracker.pendingEvents.add(nextEvent);
                            requestEvents.add(nextEvent);
                        }

                        // Mirrors the re-queued events into the cache, which was cleared earlier,
                        // so they survive until the next send.
                        tracker.cache.appendEvents(requestEvents.toArray(new AspectEvent[requestEvents.size()]));
                    }
                }
            }
        }

        return null;
    }

    protected void updateLastSendTime(Void bla) {
        // Set after every run, even when requests failed, so the next send waits for 15 events or
        // five minutes.
        tracker.lastSendTime = System.currentTimeMillis();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return sendQueuedEvents(params);
    }

    @Override
    protected void onPostExecute(Void bla) {
        updateLastSendTime(bla);
    }

}
