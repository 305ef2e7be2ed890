/*
 * Picks the tour activity tree for the current configuration. When AppConfig2 allows creating
 * tours, the tree is mapped from the given property and catalog tree. Otherwise the factory's tree
 * is used and both arguments are ignored. Either source is replaced by the built-in tree when it
 * holds zero activities.
 */
package de.mirorix.platform;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Property;
import de.mirorix.objects.SpeedDefinition;

/**
 * Provides the tour activity tree and falls back to a default tree when no activities are available.
 */
public class TourActivityTreeProvider {

    private static TourActivityTree getCachedTree() {
        TourActivityTree activityTree = TourActivityTreeFactory.createTree();
        return activityTree.getActivityCount() > 0 ? activityTree : createDefaultTree();
    }

    public static TourActivityTree getTree(Property property, CatTree catalogTree) {
        return AppConfig2.canCreateTours() ? createTreeFromCatalog(property, catalogTree) : getCachedTree();
    }

    /**
     * Default tree with hiking as its only activity.
     */
    private static TourActivityTree createDefaultTree() {
        // The id, speed definition and string resources here define the one fallback activity, and
        // the default tree holds exactly one category containing only this activity.
        TourActivity activity = new TourActivity("5143", R.string.Wandern, "hiking", new SpeedDefinition(1, 10, 4));
        TourActivityCategory category = new TourActivityCategory(R.string.Zu_Fuss);
        category.addActivity(activity);

        TourActivityTree activityTree = new TourActivityTree();
        activityTree.addCategory(category);

        return activityTree;
    }

    private static TourActivityTree createTreeFromCatalog(Property property, CatTree catalogTree) {
        TourActivityTree activityTree = TourActivityMapper.buildActivityTree(property, catalogTree);
        return activityTree.getActivityCount() > 0 ? activityTree : createDefaultTree();
    }

}
