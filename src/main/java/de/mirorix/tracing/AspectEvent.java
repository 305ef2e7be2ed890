/*
 * Holds one traced aspect and its optional object id; Gson skips the transient tracker field, so
 * cached copies never store it.
 */
package de.mirorix.tracing;

class AspectEvent {

    public final AspectX aspect;
    public final String objectId;

    final transient AspectTracker tracker;

    AspectEvent(AspectTracker atracker, AspectX aspectx, String objectId) {
        this.tracker = atracker;
        this.aspect = aspectx;
        this.objectId = objectId;
    }

}
