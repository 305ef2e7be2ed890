package de.mirorix.routing;

import de.mirorix.framework.OAModel;

/**
 * The "time_constraint" object of a routing GeoJSON, as TourJsonWriter writes it: a time "t" in
 * epoch milliseconds and its "type" (e.g. "departure").
 */
@OAModel
public class RoutingTimeConstraint {

    private long t;
    private String type;
}
