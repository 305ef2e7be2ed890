/*
 * Keeps collected-object progress in the shared "ApplicationPreferences" store: a total altitude,
 * per-set lists of collected ids and per-contest snapshot counts. Set keys join a fixed prefix,
 * the set type name and the first include of the SetDefinition, so two definitions with the same
 * type and the same first include share their data. Id lists are stored as one comma-joined
 * string. getCollectedIds splits that string and saveCollectedIds rebuilds it.
 */
package de.mirorix.application;

import android.content.Context;

import com.drasator.common.BasePrefs;

import de.mirorix.bundles.HtmlElement;
import de.mirorix.bundles.SetDefinition;

import java.util.HashSet;
import java.util.Set;

public class CollectedObjectsPreferences extends BasePrefs {

    public CollectedObjectsPreferences(Context context) {
        super(context, "ApplicationPreferences");
    }

    public int getCollectedAltitude() {
        return getInt("collectedAltitude", 0);
    }

    public void setCollectedAltitude(int collectedAltitude) {
        this.putInt("collectedAltitude", collectedAltitude);
    }

    private int getCollectedCount(SetDefinition contestDefinition) {
        return this.getCollectedIds(contestDefinition).size();
    }

    private String buildIdListKey(SetDefinition setDefinition) {
        // Requires getIncludes() to hold at least one entry, and its first element is cast to
        // String.
        return "collectedObjectsIdList".concat("_").concat(setDefinition.getType().name()).concat("_")
                .concat((String) setDefinition.getIncludes().get(0));
    }

    private String buildContestCountKey(SetDefinition contestDefinition) {
        return "collectedObjectsContestCount".concat("_").concat(contestDefinition.getType().name()).concat("_")
                .concat((String) contestDefinition.getIncludes().get(0));
    }

    public int getContestCount(SetDefinition contestDefinition) {
        // Returns -1 until saveContestCount has stored a snapshot for this contest.
        return getInt(buildContestCountKey(contestDefinition), -1);
    }

    public void saveContestCount(SetDefinition contestDefinition) {
        // Snapshots the current size of the collected-id set, so the value does not follow later
        // changes to the id list.
        putInt(buildContestCountKey(contestDefinition), getCollectedCount(contestDefinition));
    }

    /**
     * Looks up the preference whose key is the element's content. BOOL defaults to "false". STRING
     * is wrapped in single quotes, so a stored abc gives 'abc' and a missing value gives ''. Other
     * types return the raw string, or "" when it is missing.
     */
    public String getStoredValue(HtmlElement htmlElement) {
        String result = null;
        switch (htmlElement.getType()) {
            case BOOL:
                result = getString(htmlElement.getContent(), "false");
                break;
            case STRING:
                result = "'" + getString(htmlElement.getContent(), "") + "'";
                break;
            default:
                result = getString(htmlElement.getContent(), "");
        }
        return result;
    }

    public Set<String> getCollectedIds(SetDefinition setDefinition) {
        Set<String> result = new HashSet<String>();
        // An empty stored value splits into one empty piece, which the blank check drops, giving
        // an empty set. Non-blank ids are added untrimmed.
        String[] keys = getString(buildIdListKey(setDefinition), "").split(",");
        for (String key : keys) {
            if (key != null && !key.trim().equals("")) {
                result.add(key);
            }
        }
        return result;
    }

    public void saveCollectedIds(SetDefinition setDefinition, Set<String> collectedIds) {
        String idString = "";
        for (String id : collectedIds) {
            // Each id gets a trailing comma, so {a, b} becomes "a,b," in set iteration order. On
            // read, split drops the trailing empty piece.
            idString = idString.concat(id).concat(",");
        }
        putString(buildIdListKey(setDefinition), idString);
    }

    public void saveString(String key, String value) {
        putString(key, value);
    }

}
