/*
 * Collects traced aspect events in a shared queue, writes each one to an EventCache, and starts a
 * UsageSenderTask once a batch is due. One instance is created lazily by getInstance, and its
 * constructor reloads cached events into the queue so that they are sent later. The pendingEvents
 * queue is also the lock shared with UsageSenderTask, which drains it, clears the cache and
 * re-queues events from failed requests. That task also sets lastSendTime, which the batching rule
 * here reads. The two URL builders give the request text for each aspect.
 */
package de.mirorix.tracing;

import android.os.AsyncTask;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.ServerUrls;
import de.mirorix.objects.DetailedOoi;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class AspectTracker {

    /**
     * Placeholders in order are the aspect's backendName, the client key, and a comma-joined id
     * list.
     */
    private static final String urlTemplate =
            ServerUrls.getScheme() + "://cms.platform.example/tracing?aspect=%s&proj=%s&ids=%s";

    private String clientKey;
    private boolean trackingEnabled;


    private UsageSenderTask sendTask;

    final Queue<AspectEvent> pendingEvents;
    long lastSendTime;
    EventCache cache;

    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static AspectTracker instance = null;

    private AspectTracker() {
        this.clientKey = AppConfig2.getSessionProvider().getApiKey();
        this.trackingEnabled = AppConfig2.isTracingEnabled();
        this.pendingEvents = new LinkedList<>();
        this.lastSendTime = 0;

        this.cache = new EventCache(this);

        // loadEvents returns null when the stored JSON cannot be parsed, and it has already reset
        // the cache by then, hence the null check.
        synchronized (pendingEvents) {
            // initialize list with all events from cache
            AspectEvent[] cachedEvents = cache.loadEvents();
            if (cachedEvents != null && cachedEvents.length > 0) {
                pendingEvents.addAll(Arrays.asList(cachedEvents));
            }
        }
    }

    public static AspectTracker getInstance() {
        if (instance == null)
            instance = new AspectTracker();

        return instance;
    }

    String buildUrl(AspectX aspect, String ids) {
        // For TEASER and DETAIL the parameter name changes, so "tracing?aspect=%s" becomes
        // "tracing?aspectx=%s"; the other aspects keep "aspect=".
        return (aspect == AspectX.TEASER || aspect == AspectX.DETAIL) ?
                String.format(urlTemplate.replace("aspect", "aspectx"), aspect.backendName, clientKey, ids) :
                String.format(urlTemplate, aspect.backendName, clientKey, ids);
    }

    final String buildUrlWithoutIds(AspectX anAspect) {
        // Removing "&ids=%s" leaves two placeholders, for the aspect name and the client key.
        return String.format(urlTemplate.replace("&ids=%s", ""), anAspect.backendName, clientKey);
    }


    /**
     * allow the tracking of aspects that don't need objectIds
     **/
    public void trackAspect(AspectX thisAspect) {
        // Only logs; the delegated call then returns early for an id-requiring aspect, because the
        // object is null, so nothing is queued.
        if (thisAspect != null && thisAspect.requiresIds) {
            DebugLog.error(this.getClass(), "trackAspect() called without objectId though aspect requires id ...");
        }

        this.trackAspect(thisAspect, (DetailedOoi) null);
    }


    public void trackAspect(AspectX thisAspect, DetailedOoi anObject) {
        if (!trackingEnabled)
            return;

        // Id-requiring aspects are tracked only for a non-null object whose content is public.
        if (thisAspect == null ||
                (thisAspect.requiresIds && (anObject == null || !anObject.isPublicContent())))
            return;

        // objectId is only sent for aspects that require ids
        String thisId = null;
        if (anObject != null && thisAspect.requiresIds) {
            thisId = anObject.getId();
        }

        // Queue and cache are changed under the same lock the sender holds while it drains the
        // queue and clears the cache, so the two stay in step.
        synchronized (pendingEvents) {
            AspectEvent thisEvent = new AspectEvent(this, thisAspect, thisId);
            pendingEvents.add(thisEvent);
            cache.appendEvents(thisEvent);

            DebugLog.error(this.getClass(), "added aspect event[" + pendingEvents.size() + "]: aspect=" + thisAspect.name() + ", id=" + thisId);

            // start an AsyncTask to send all events in List
            boolean runTask = sendTask == null || sendTask.getStatus() != AsyncTask.Status.RUNNING;
            boolean hasNetwork = NetworkUtils.isConnectedOrConnecting();
            // lastSendTime starts at 0, so the first event after creation counts as ready at once;
            // after that a send needs 15 queued events or more than 300000 ms (5 min) since the
            // last finished send.
            boolean ready = pendingEvents.size() >= 15 || System.currentTimeMillis() - lastSendTime > 300000; // send out in 15 events/chunks or every 5min max.

            // When a check fails, the event simply stays queued and cached until a later
            // trackAspect call meets all three conditions.
            if (runTask && hasNetwork && ready) {
                DebugLog.error(this.getClass(), "starting usageSenderTask ...");

                sendTask = new UsageSenderTask(this);
                sendTask.runOnPool(new Void[0]);

            } else {
                DebugLog.error(this.getClass(), "not starting usageSenderTask: noRunningTask=" + runTask +
                        ", hasNetwork=" + hasNetwork +
                        ", sizeOrTimeLimit=" + ready);

            }
        }
    }

}
