/*
 * Wraps a list of Poi entries. getPoiIds builds a new list of their ids, empty when the field is
 * null, and skips null entries and null or blank ids.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Pois {
    ArrayList<Poi> poi;

    public ArrayList<String> getPoiIds() {
        ArrayList<String> poiIds = new ArrayList<>();
        if (poi != null) {
            for (Poi poi : poi) {
                if (poi != null && poi.getId() != null && !poi.getId().trim().equals("")) {
                    poiIds.add(poi.getId());
                }
            }
        }
        return poiIds;
    }
}
