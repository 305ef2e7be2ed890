/*
 * Gson model of a routing response: a status, an engine name, and routes made of legs, which in
 * turn are made of steps with distance, duration and geometry. The step totals read only the first
 * leg of the first route, while the leg totals and the crossings walk every route. setEngine
 * replaces the engine name with the provider of a RoutingEngine.
 */
package de.mirorix.routing;

import com.google.gson.annotations.SerializedName;

import de.mirorix.framework.OAModel;
import de.mirorix.routeguidance.Crossing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@OAModel
public class RoutingResult {
	private String status;
	private String routingEngine;
	private ArrayList<Route> routes;

    public RoutingResult() {
    }

    /**
     * Precondition: there is at least one route, and its first leg exists.
     */
    private ArrayList<Step> getSteps() {
        return routes.get(0).getLegs().get(0).getSteps();
    }

    /**
     * Reads attributes from the first route only. A missing array gives an empty modifiable list,
     * while a present one gives a fixed-size list backed by that array.
     */
    public List<RoutingAttribute> getAttributes() {
        RoutingAttribute[] attis = routes.get(0).getAttributes();
        return attis != null ? Arrays.asList(attis) : new ArrayList<RoutingAttribute>();
    }

    /**
     * Routes without crossings are skipped, and each call builds a new list.
     */
    public ArrayList<Crossing> getCrossings() {
        ArrayList<Crossing> crossings = new ArrayList<Crossing>();
        for (Route route : routes) {
            if (route.getCrossings() != null)
                crossings.addAll(route.getCrossings());
        }
        return crossings;
    }

    public double getDistance() {
        double d = 0;
        for (Step step : getSteps())
            d += step.getDistance().getValue();
        return d;
    }

    /**
     * Step durations are treated as seconds, so 12.4 s plus 30.25 s gives 42.65 s, rounded to
     * 42650 ms.
     */
    public long getDurationMillis() {
        double dur = 0;
        for (Step step : getSteps())
            dur += step.getDuration().getValue();
        return Math.round(dur * 1000);
    }

    /**
     * Joins step geometries with single spaces, so "g1" then "g2" gives "g1 g2". With no steps the
     * result is null.
     */
    public String getGeometryString() {
        String geom = null;
        for (Step step : getSteps())
            geom = (geom == null ? "" : geom.concat(" ")).concat(step.getGeometry());
        return geom;
    }

    /**
     * Unlike getDistance, this sums leg-level values over every route and leg.
     */
    public double getLegDistance() {
        double d = 0;
        for (Route route : routes)
            for (Leg leg : route.getLegs())
                d += leg.getDistance().getValue();
        return d;
    }

    public double getLegDurationInSeconds() {
        double d = 0;
        for (Route route : routes)
            for (Leg leg : route.getLegs())
                d += leg.getDuration().getValue();
        return d;
    }

    public String getRoutingEngine() {
		return routingEngine;
	}

    public String getStatus() {
        return status != null ? status : "";
    }

    /**
     * A missing status becomes the empty string, so such a result is never valid.
     */
    public boolean isValid() {
        return getStatus().equals("OK");
    }

    public void setEngine(RoutingEngine engine) {
        this.routingEngine = engine.getProvider();
	}

    @OAModel
    public static class Leg {
        private ArrayList<Step> steps;
        private ValueWithDescription distance;
        private ValueWithDescription duration;

        public Leg() {
        }

        public ValueWithDescription getDistance() {
            return distance;
        }

        public ValueWithDescription getDuration() {
            return duration;
        }

        public ArrayList<Step> getSteps() {
            return steps;
        }
    }

    @OAModel
    public static class Route {
        private ArrayList<Leg> legs;
        @SerializedName("Attributes")
        private RoutingAttribute[] attributes;
        private ArrayList<Crossing> crossings;

        public Route() {
        }

        public RoutingAttribute[] getAttributes() {
            return attributes;
        }

        public ArrayList<Crossing> getCrossings() {
            return crossings;
        }

        public ArrayList<Leg> getLegs() {
            return legs;
        }
    }

    @OAModel
    public static class Step {
        private ValueWithDescription distance;
        private ValueWithDescription duration;
        private String geom;

        public Step() {
        }

        public ValueWithDescription getDistance() {
            return distance;
        }

        public ValueWithDescription getDuration() {
            return duration;
        }

        public String getGeometry() {
            return geom;
        }
    }

    @OAModel
    public static class ValueWithDescription {
        private double value;

        public ValueWithDescription() {
        }

        public double getValue() {
            return value;
        }
    }
}
