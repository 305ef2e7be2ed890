/*
 * Receives category and region changes from SearchFragment; both values of a pair are null after a
 * reset.
 */
package de.mirorix.launcher;

public interface WWFilterCallbacks {

    void onCategoryChosen(String categoryIds, String categoryName);

    void onRegionChosen(String regionId, String regionName, String geocoderResult);
}
