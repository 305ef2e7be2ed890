/*
 * Central static access point for the app's preference stores. Most getters create their store
 * from the application context on the first call and return that single instance afterwards.
 * getGeoGamePreferences and getSearchFilterPreferences instead build a new instance on every call,
 * parameterised by a type name or a tree type. Every getter needs MyApplication.getAppContext() to
 * be available when it first runs. The lazy creation has no locking.
 */
package de.mirorix.application;

import de.mirorix.community.CommunityPreferences;
import de.mirorix.objects.TreeType;

public class Services {

    /**
     * Each field below stays null until its getter runs and is never reset, so the instance lasts
     * as long as the class is loaded.
     */
    private static AppPreferences appPreferences;
    private static DownloadPreferences downloadPreferences;
    private static MapLayerPreferences viewPreferences;
    private static OfflineStoragePreferences offlineStoragePreferences;
    private static CollectedObjectsPreferences collectedObjectsPreferences;
    private static FavoritesPreferences searchPreferences;
    private static LoginPreferences loginPreferences;
    private static PdfLayoutPreferences pdfLayoutPreferences;
    private static MapPreferences mapPreferences;
    private static RoutingPreferences routingPreferences;
    private static PicturePreferences picturePreferences;
    private static RouteGuidancePreferences routeGuidancePreferences;
    private static CommunityPreferences communityPreferences;

    public static GeoGamePreferences getGeoGamePreferences(String typeName) {
        // Each call constructs a new object, and nothing is cached here.
        return new GeoGamePreferences(MyApplication.getAppContext(), typeName);
    }

    public static SearchFilterPreferences getSearchFilterPreferences(TreeType treeType) {
        // Also uncached; a new object is built for the given tree type on every call.
        return new SearchFilterPreferences(MyApplication.getAppContext(), treeType);
    }

    /**
     * SplashConfig reads this instance to rotate splash images.
     */
    public static AppPreferences getAppPreferences() {
        if (appPreferences == null) {
            appPreferences = new AppPreferences(MyApplication.getAppContext());
        }
        return appPreferences;
    }

    public static DownloadPreferences getDownloadPreferences() {
        if (downloadPreferences == null) {
            downloadPreferences = new DownloadPreferences(MyApplication.getAppContext());
        }
        return downloadPreferences;
    }

    /**
     * Returns a MapLayerPreferences despite the getter name. OfflineFeatures reads its
     * offline-mode setting through this getter.
     */
    public static MapLayerPreferences getViewPreferences() {
        if (viewPreferences == null) {
            viewPreferences = new MapLayerPreferences(MyApplication.getAppContext());
        }
        return viewPreferences;
    }

    public static OfflineStoragePreferences getOfflineStoragePreferences() {
        if (offlineStoragePreferences == null) {
            offlineStoragePreferences = new OfflineStoragePreferences(MyApplication.getAppContext());
        }
        return offlineStoragePreferences;
    }

    /**
     * Shares the "ApplicationPreferences" store with AppPreferences and LoginPreferences, because
     * all three pass that name to BasePrefs.
     */
    public static CollectedObjectsPreferences getCollectedObjectsPreferences() {
        if (collectedObjectsPreferences == null) {
            collectedObjectsPreferences = new CollectedObjectsPreferences(MyApplication.getAppContext());
        }
        return collectedObjectsPreferences;
    }

    /**
     * Returns a FavoritesPreferences. ClearCacheTask reads it through this getter to decide
     * whether "oids-merkzettel" survives the cache clear.
     */
    public static FavoritesPreferences getSearchPreferences() {
        if (searchPreferences == null) {
            searchPreferences = new FavoritesPreferences(MyApplication.getAppContext());
        }
        return searchPreferences;
    }

    public static LoginPreferences getLoginPreferences() {
        if (loginPreferences == null) {
            loginPreferences = new LoginPreferences(MyApplication.getAppContext());
        }
        return loginPreferences;
    }

    /**
     * Unlike the other stores, CommunityPreferences comes from the community package; it is
     * created and cached the same way.
     */
    public static CommunityPreferences getCommunityPreferences() {
        if (communityPreferences == null) {
            communityPreferences = new CommunityPreferences(MyApplication.getAppContext());
        }
        return communityPreferences;
    }

    public static PdfLayoutPreferences getPdfLayoutPreferences() {
        if (pdfLayoutPreferences == null) {
            pdfLayoutPreferences = new PdfLayoutPreferences(MyApplication.getAppContext());
        }
        return pdfLayoutPreferences;
    }

    public static MapPreferences getMapPreferences() {
        if (mapPreferences == null) {
            mapPreferences = new MapPreferences(MyApplication.getAppContext());
        }
        return mapPreferences;
    }

    public static RoutingPreferences getRoutingPreferences() {
        if (routingPreferences == null) {
            routingPreferences = new RoutingPreferences(MyApplication.getAppContext());
        }
        return routingPreferences;
    }

    public static PicturePreferences getPicturePreferences() {
        if (picturePreferences == null) {
            picturePreferences = new PicturePreferences(MyApplication.getAppContext());
        }
        return picturePreferences;
    }

    public static RouteGuidancePreferences getRouteGuidancePreferences() {
        if (routeGuidancePreferences == null) {
            routeGuidancePreferences = new RouteGuidancePreferences(MyApplication.getAppContext());
        }
        return routeGuidancePreferences;
    }
}
