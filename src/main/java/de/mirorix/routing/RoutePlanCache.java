/*
 * Keeps one RoutePlan per tour id in a lazily created, process-wide instance. getPlan builds a
 * plan from the tour on first access, while getPlanById creates an empty plan for an unknown id.
 * Entries are only created when absent, so whichever of the two runs first for an id decides the
 * plan both return later, until removePlan drops it.
 */
package de.mirorix.routing;

import de.mirorix.objects.DetailedTourOrPoi;

import java.util.HashMap;

public class RoutePlanCache {

    private HashMap<String, RoutePlan> plans = new HashMap<>();

    private static RoutePlanCache instance = null;

    private RoutePlanCache() {

    }

    private static RoutePlanCache getInstance() {
        if (instance == null) {
            instance = new RoutePlanCache();
        }
        return instance;
    }

    public static void ensurePlan(DetailedTourOrPoi _tour) {
        if (!getInstance().plans.containsKey(_tour.getId())) {
            getInstance().plans.put(_tour.getId(), new RoutePlan(_tour));
        }
    }

    public static void removePlan(String tourId) {
        if (getInstance().plans.containsKey(tourId)) {
            getInstance().plans.remove(tourId);
        }
    }

    public static RoutePlan getPlan(DetailedTourOrPoi _tour) {
        ensurePlan(_tour);
        return getInstance().plans.get(_tour.getId());
    }

    public static RoutePlan getPlanById(String tourId) {
        createIfAbsent(tourId);
        return getInstance().plans.get(tourId);
    }

    private static void createIfAbsent(String tourId) {
        if (!getInstance().plans.containsKey(tourId)) {
            getInstance().plans.put(tourId, new RoutePlan());
        }
    }
}
