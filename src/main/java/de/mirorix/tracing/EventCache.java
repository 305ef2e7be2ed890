/*
 * Keeps a copy of pending trace events as a JSON array string in app preferences, using Gson, so
 * the tracker can reload them. appendEvents splices new events into the stored array text, clear
 * resets it to "[]", and loadEvents parses it back, resetting it when it cannot be parsed. The
 * tracker and sender call these methods while holding the pendingEvents lock.
 */
package de.mirorix.tracing;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import de.mirorix.application.AppPreferences;
import de.mirorix.application.Services;
import de.mirorix.util.DebugLog;

class EventCache {

    private final Gson gson;
    private final AppPreferences store;

    final AspectTracker tracker;

    EventCache(AspectTracker atracker) {
        this.tracker = atracker;
        this.gson = new Gson();
        this.store = Services.getAppPreferences();
    }

    void appendEvents(AspectEvent... moreEvents) {
        if (moreEvents == null || moreEvents.length <= 0)
            return;

        String cacheJson = store.getUsageTracing();

        DebugLog.error(this.getClass(), "Adding " + moreEvents.length + " events to cache");
        DebugLog.error(this.getClass(), "Cache before: " + cacheJson);

        // Drops the stored array's closing bracket, so the stored value must be a non-empty array
        // string; "[]" becomes "[".
        StringBuilder jsonBuilder = new StringBuilder(cacheJson.substring(0, cacheJson.length() - 1));
        String newEventsJson = gson.toJson(moreEvents);

        DebugLog.error(this.getClass(), "newElementsJson: " + newEventsJson);

        // Length 1 means only "[" is left (empty cache), so no comma is added; "[{a}]" becomes
        // "[{a}" and gets ",".
        if (jsonBuilder.length() > 1) {
            jsonBuilder.append(",");
        }

        // Drops the new array's opening bracket, so "[{a}" + "," + "{b}]" gives "[{a},{b}]", and
        // "[" + "{b}]" gives "[{b}]".
        jsonBuilder.append(newEventsJson.substring(1));
        store.setUsageTracing(jsonBuilder.toString());

        DebugLog.error(this.getClass(), "Cache After: " + store.getUsageTracing());
    }

    final void clear() {
        store.setUsageTracing("[]");
    }

    public AspectEvent[] loadEvents() {
        try {
            // Loaded events carry no tracker reference, since that field is transient and is not
            // restored.
            AspectEvent[] cachedEvents = gson.fromJson(store.getUsageTracing(), AspectEvent[].class);
            return cachedEvents;

        } catch (JsonSyntaxException e) {
            e.printStackTrace();

            DebugLog.error(this.getClass(), "fatal error: tracing cache invalid");
            // reset the cache
            clear();
            return null;
        }
    }
}
