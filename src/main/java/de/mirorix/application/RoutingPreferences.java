/*
 * Stores routing choices in ROUTING_PREFERENCES: the last way type and speed per caller-given
 * prefix, the round-trip flag, and the last activity id.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;

import de.mirorix.routing.WayType;

public class RoutingPreferences extends BasePrefs {

    public RoutingPreferences(Context context) {
        super(context, "ROUTING_PREFERENCES");
    }

    public void saveCostFunction(String prefix, WayType costFunction) {
        // A WayType is stored by its way id. The key is built from the pattern and the prefix, so
        // each prefix keeps its own value.
        putInt(format("last_cost_function_%s", new Object[]{prefix}), costFunction.getWayId());
    }

    public void setPlanRoundtrip(boolean roundtrip) {
        putBoolean("plan_roundtrip", roundtrip);
    }

    /**
     * Reads no preference; it returns the current epoch milliseconds as a decimal string.
     */
    public String getCurrentTimestamp() {
        return Long.toString(System.currentTimeMillis());
    }

    public void setLastActivityId(String activityId) {
        putString("last_activity_id", activityId);
    }

    public void saveLastSpeed(String prefix, float speed) {
        putFloat(format("last_speed_%s", new Object[]{prefix}), speed);
    }

    public boolean isPlanRoundtrip() {
        return getBoolean("plan_roundtrip", false);
    }

    public WayType getLastCostFunction(String prefix) {
        // A value of -1 means nothing was saved and maps to null; any other id goes to
        // WayType.fromId.
        int past = getInt(format("last_cost_function_%s", new Object[]{prefix}), -1);
        return past > -1 ? WayType.fromId(past) : null;
    }

    public String getLastActivityId() {
        return getString("last_activity_id", "");
    }

    /**
     * Returns -1.0 when no speed was saved for this prefix.
     */
    public float getLastSpeed(String prefix) {
        return getFloat(format("last_speed_%s", new Object[]{prefix}), -1.0F);
    }
}
