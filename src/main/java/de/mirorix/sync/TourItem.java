/*
 * A matching check fails whenever no web id is set. The effective id is the web id when one is
 * present, else the local id.
 */
package de.mirorix.sync;

public class TourItem extends BasketItem {
    public boolean matchesWebId(String webId) {
        return hasWebId() && getWebId().equals(webId);
    }

    public String getEffectiveId() {
        return hasWebId() ? getWebId() : getLocalId();
    }
}
