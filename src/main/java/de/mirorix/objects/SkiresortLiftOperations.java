/*
 * Holds a lift's operating times as text, and each getter returns an empty string when its value
 * is unset. SkiresortLift creates an empty instance bound to itself when no operations were
 * supplied.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class SkiresortLiftOperations {

    private String duration;
    private String firstAscent;
    private String lastAscent;
    private String lastDescent;
    /**
     * Owning lift, fixed at construction.
     */
    final SkiresortLift lift;

    public SkiresortLiftOperations(SkiresortLift lift) {
        this.lift = lift;
    }

    public String getDuration() {
        return duration != null ? duration : "";
    }

    public String getFirstAscent() {
        return firstAscent != null ? firstAscent : "";
    }

    public String getLastAscent() {
        return lastAscent != null ? lastAscent : "";
    }

    public String getLastDescent() {
        return lastDescent != null ? lastDescent : "";
    }
}
