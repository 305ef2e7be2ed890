/*
 * Static, lazily cached access to the app's build-time configuration: boolean, integer and string
 * resources, plus two navigation trees built from string-array resources. Most flags sit in
 * nullable Boolean or Integer fields where null means not yet read. Each such resource is
 * therefore read at most once and then kept for the life of the process. Feature checks such as
 * hasCommunity or hasTourPlanner look up menu URIs in the tree from getNavigationMenu. Several
 * permission checks combine a cached flag with those live menu lookups. Each provider getter
 * creates its instance on first call and hands out that same instance afterwards.
 */
package de.mirorix.application;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationRouter;
import de.mirorix.navigation.UriParams;
import de.mirorix.objects.GeoGame;

import java.util.Calendar;

public class AppConfig2 extends ResourceHelper {

    /**
     * Each Boolean below stays null until its getter first reads the matching resource; after that
     * the stored value is returned without touching resources again.
     */
    private static Boolean includeRegionFilter = null;
    private static Boolean includeWhatWhereFilter = null;
    private static Boolean includeAdmob = null;
    private static Boolean includeAudioguide = null;
    private static Boolean includeVideoguide = null;
    private static Boolean hasDistinctThemeColors = null;
    private static Boolean seasonalBackgroundImage = null;
    private static Boolean enableTracing = null;
    private static Boolean enableWeather = null;
    private static Boolean enableAvalancheReports = null;
    private static Boolean enableProtectedAreas = null;
    private static Boolean enableGeogaming = null;
    private static Boolean includeNavigation = null;
    private static Boolean enableSpeechSynthesizer = null;
    private static Boolean enableWearableConnectiq = null;
    private static Boolean enableWearableAndroid = null;
    private static Boolean communityShareWithFriends = null;
    private static Boolean communityCanCreateConditions = null;
    private static Boolean communityCanCreateTours = null;
    private static Boolean communityCanManageBaskets = null;
    private static Boolean communityPdfExtendedLayout = null;
    private static Boolean callDelegateAfterUpdates = null;
    private static Boolean showAugmentedReality = null;
    private static Boolean showMyMap = null;
    private static Boolean startMapAtUserPosition = null;
    private static Boolean twitterConfigured = null;
    private static Boolean facebookConfigured = null;
    private static Boolean appStartMessageSet = null;
    private static Boolean showAllObjectsOption = null;
    private static Boolean hideOpenedState = null;
    private static Integer regionTreeLevel = null;
    private static Integer preselectedListItem = null;
    /**
     * testServer can legitimately remain null, so testServerChecked separately records whether the
     * lookup has already run.
     */
    private static String testServer = null;
    private static boolean testServerChecked = false;
    /**
     * Both menu trees are built on first request; getMoreMenu inserts extra entries into its tree
     * at that time.
     */
    private static NavigationItem navigationMenu = null;
    private static NavigationItem moreMenu = null;
    private static String[] additionalMediaList;
    private static String cachedTitle = null;

    /**
     * Provider singletons, each created on the first call to its getter below.
     */
    private static FeatureFlags apiProvider = null;
    private static AppConfig sessionProvider = null;
    private static LayoutConfigs storageProvider = null;
    private static OfflineFeatures optionsProvider = null;
    private static ThemeResourceSource themeProvider = null;

    // Reading from navigation config

    public static String getSignErrorReportTitle() {
        // findChildByUri yields null when the item is absent (hasSignErrorReport relies on that),
        // so call this only after that check succeeds.
        return getNavigationMenu().findChildByUri("menu://signErrorReport").getTitle();
    }

    public static boolean hasTourPlanner() {
        return getNavigationMenu().findChildByUri("menu://tourPlanner") != null;
    }

    public static String getTourPlannerTitle() {
        // Requires hasTourPlanner() to be true, for the same null reason as the sign error report
        // title.
        return getNavigationMenu().findChildByUri("menu://tourPlanner").getTitle();
    }

    public static boolean hasTourFeatures() {
        // Each operand queries the navigation tree again; none of the three results is cached
        // here.
        return hasTrackRecorder() || hasTourPlanner() || hasCommunity();
    }

    public static boolean hasAltitudeCollector() {
        return getNavigationMenu().findAllByUriPrefix("menu://altitudeCollector").size() > 0;
    }

    public static String getAltitudeCollectorSubject() {
        final String title = getString(R.string.altitude_collector_subject);
        // A null, empty or whitespace-only resource falls back to the title of the first menu item
        // whose URI starts with the altitude collector prefix; that get(0) needs
        // hasAltitudeCollector() to be true.
        return (title == null || title.trim().equals("")) ? getNavigationMenu().findAllByUriPrefix("menu://altitudeCollector").get(0).getTitle() : title;
    }


    public static String getContentCollectorSubject() {
        final String title = getString(R.string.content_collector_subject);
        // Same fallback as the altitude subject, using the first content collector item; with no
        // such item get(0) throws.
        return (title == null || title.trim().equals("")) ? getNavigationMenu().findAllByUriPrefix("menu://collector").get(0).getTitle() : title;
    }

    public static NavigationItem findAutostartCollector() {
        for (NavigationItem collector : getNavigationMenu().findAllByUriPrefix("menu://collector")) {
            // Only a query exactly equal to the autostart string matches, so a query with an extra
            // parameter does not; the first matching collector in tree order wins.
            final String query = UriParams.getQuery(collector.getUri());
            if (query != null && query.equals("?autostart=true")) {
                return collector;
            }
        }
        return null;
    }

    public static NavigationItem getNavigationMenu() {
        // Built once from the navigationItems array; every has... check and title lookup in this
        // class walks this one shared tree.
        if (navigationMenu == null) {
            final String[] navixturi = getResources().getStringArray(R.array.navigationItems);
            navigationMenu = NavigationRouter.buildNavigationItem(getContext(), navixturi);
        }
        return navigationMenu;
    }

    public static boolean hasAdditionalMedia() {
        // Calls the getter twice, but after the first read the array comes from the cached field.
        return getAdditionalMedia() != null && getAdditionalMedia().length > 0;
    }

    public static String[] getAdditionalMedia() {
        if (additionalMediaList == null) {
            additionalMediaList = getResources().getStringArray(R.array.additionalMedia);
        }
        return additionalMediaList;
    }

    public static NavigationItem getMoreMenu() {
        if (moreMenu == null) {
            final String[] navixturi = getResources().getStringArray(R.array.menuMoreItems);
            moreMenu = NavigationRouter.buildNavigationItem(getContext(), navixturi);
            // Entries are inserted at index 0 in reverse of their final order: after all inserts
            // the list starts with legal notice, acknowledgements, privacy, then the media
            // download item, then the items from menuMoreItems. The download item is added only
            // when there is additional media and the audioguide flag is on.
            if (hasAdditionalMedia() && isAudioguideIncluded()) {
                moreMenu.addChildAt(0, new NavigationItem(getString(R.string.download_audio_title), "menu://downloadAdditionalMedia", R.drawable.iconnav_btn_hinweise));
            }
            moreMenu.addChildAt(0, new NavigationItem(getString(R.string.data_privacy), "file://Privacy.html", R.drawable.iconnav_btn_datenschutz));
            moreMenu.addChildAt(0, new NavigationItem(getString(R.string.acknowledgements), "file://Acknowledgements.html", R.drawable.iconnav_btn_lizenzhinweise));
            moreMenu.addChildAt(0, new NavigationItem(getString(R.string.legal_notice), "file://impressum.html", R.drawable.iconnav_btn_info));
        }
        return moreMenu;
    }

    public static String getTestingServer() {
        // The flag is set before reading, so a null result is cached too; only a missing resource
        // clears it again so that the next call retries.
        if (!testServerChecked) {
            try {
                testServerChecked = true;
                final String[] navigationItems = getResources().getStringArray(R.array.navigationItems);
                final String testServerEntry = NavigationRouter.findDecodedParam(navigationItems, "config://TestingServer/");
                if (testServerEntry != null) {
                    testServer = testServerEntry.replace("config://TestingServer/", "");
                }
            } catch (Resources.NotFoundException ex) {
                testServerChecked = false;
                testServer = null;
                ex.printStackTrace();
            }
        }
        return testServer;
    }

    /**
     * The testing login "config://TestingLogin/&lt;user&gt;/&lt;password&gt;" from the navigation items, returned as
     * "TestingLogin/&lt;user&gt;/&lt;password&gt;" (MyApplication.getBasicAuthHeader splits it), or null when
     * none is configured. Read on every call.
     */
    public static String getTestingLogin() {
        try {
            final String[] navigationItems = getResources().getStringArray(R.array.navigationItems);
            final String entry = NavigationRouter.findDecodedParam(navigationItems, "config://TestingLogin/");
            return entry != null ? entry.replace("config://", "") : null;
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Whether detail pages leave out the open/closed state of huts and other objects. A project
     * switches it on with the optional bool resource "hide_opened_state"; without it the state
     * is shown.
     */
    public static boolean hideOpenedState() {
        if (hideOpenedState == null) {
            final int id = getResources().getIdentifier("hide_opened_state", "bool", getContext().getPackageName());
            // getIdentifier returns 0 when the project defines no such resource, and the
            // short-circuit keeps getBoolean from being called with 0.
            hideOpenedState = id != 0 && getBoolean(id);
        }
        return hideOpenedState;
    }

    // Reading from config-values
    public static boolean isTracingEnabled() {
        if (enableTracing == null) {
            enableTracing = getBoolean(R.bool.enable_tracing);
        }
        return enableTracing;
    }

    public static boolean isWeatherEnabled() {
        if (enableWeather == null) {
            enableWeather = getBoolean(R.bool.enable_weather);
        }
        return enableWeather;
    }

    public static boolean isAvalancheReportsEnabled() {
        if (enableAvalancheReports == null) {
            enableAvalancheReports = getBoolean(R.bool.enable_avalanche_reports);
        }
        return enableAvalancheReports;
    }

    public static boolean isProtectedAreasEnabled() {
        if (enableProtectedAreas == null) {
            enableProtectedAreas = getBoolean(R.bool.enable_protected_areas);
        }
        return enableProtectedAreas;
    }

    public static boolean isGeogamingEnabled() {
        if (enableGeogaming == null) {
            enableGeogaming = getBoolean(R.bool.enable_geogaming);
        }
        return enableGeogaming;
    }

    public static String getGeogameTitle() {
        // Tries the top-level geogames URI first, then any descendant whose URI contains the word,
        // and finally a fixed string resource.
        NavigationItem geogames = getNavigationMenu().findChildByUri("menu://geogames");
        if (geogames == null) {
            geogames = getNavigationMenu().findDescendantByUriPart("geogame");
        }
        return geogames != null ? geogames.getTitle() : getString(R.string.Quiztouren);
    }

    public static boolean isNavigationIncluded() {
        if (includeNavigation == null) {
            includeNavigation = getBoolean(R.bool.include_navigation);
        }
        return includeNavigation;
    }

    public static boolean isSpeechSynthesizerEnabled() {
        if (enableSpeechSynthesizer == null) {
            enableSpeechSynthesizer = getBoolean(R.bool.enable_navigation_speech_synthesizer);
        }
        return enableSpeechSynthesizer;
    }

    public static boolean isWearableConnectiqEnabled() {
        if (enableWearableConnectiq == null) {
            enableWearableConnectiq = getBoolean(R.bool.enable_wearable_support_connectiq);
        }
        return enableWearableConnectiq;
    }

    public static boolean isWearableAndroidEnabled() {
        if (enableWearableAndroid == null) {
            enableWearableAndroid = getBoolean(R.bool.enable_wearable_support_android);
        }
        return enableWearableAndroid;
    }

    public static boolean isShareWithFriendsEnabled() {
        if (communityShareWithFriends == null) {
            communityShareWithFriends = getBoolean(R.bool.community_enable_share_with_friends);
        }
        return communityShareWithFriends;
    }

    public static boolean canCreateCurrentConditions() {
        if (communityCanCreateConditions == null) {
            communityCanCreateConditions = getBoolean(R.bool.community_can_create_current_conditions);
        }
        // Only the resource flag is cached; the community and conditions menu checks run on every
        // call.
        return hasCommunity() && hasConditions() && communityCanCreateConditions;
    }

    public static boolean canCreateTours() {
        if (communityCanCreateTours == null) {
            communityCanCreateTours = getBoolean(R.bool.community_can_create_tours);
        }
        return hasCommunity() && communityCanCreateTours;
    }

    public static int getRowColor(int position) {
        if (hasDistinctThemeColors == null) {
            // Resolves both table colour resources of the current theme once and caches whether
            // they differ; the cache is never reset, so it reflects the theme provider chosen at
            // first use.
            hasDistinctThemeColors = (ContextCompat.getColor(getContext(), getThemeProvider().getTableAlternatingColorResId()) !=
                    ContextCompat.getColor(getContext(), getThemeProvider().getTableColorResId()));
        }
        if (hasDistinctThemeColors) {
            // Even positions get the normal selector and odd ones the alternating one, e.g.
            // position 3 gives the alternating selector; with identical colours every row uses the
            // normal selector.
            return position % 2 == 0 ? getThemeProvider().getListBackgroundSelectorResId() : getThemeProvider().getListAlternatingBackgroundSelectorResId();
        } else {
            return getThemeProvider().getListBackgroundSelectorResId();
        }
    }

    public static String getGeogameSubject(String defaultSubject) {
        String title = getString(R.string.geogame_subject);
        if (title == null || title.trim().equals("")) {
            // With a blank subject resource the title comes from the cached geogame with the given
            // id; when the cache has none, null is returned.
            final GeoGame game = ApiCache.getInstance(getContext()).getGeoGame(defaultSubject);
            title = game != null ? game.getTitle() : null;
        }
        return title;
    }


    public static boolean isShowAllObjectsOption() {
        if (showAllObjectsOption == null) {
            showAllObjectsOption = getBoolean(R.bool.show_all_objects_option_in_lists);
        }
        return showAllObjectsOption;
    }

    public static String[] getMapCategoryIds(boolean isWinterMode) {
        String ids = getString(isWinterMode ? R.string.map_content_panel_winter_category_ids : R.string.map_content_panel_category_ids);
        // A non-empty value such as 12,34 becomes the array [12, 34]; null is returned when the
        // view preference for additional map content is off or the resource is empty.
        return Services.getViewPreferences().isShowAdditionalMapContent() && ids != null && ids.length() > 0 ? ids.split(",") : null;
    }

    public static boolean isTourPlannerVisible() {
        return hasTourPlanner();
    }

    public static boolean canManageBaskets() {
        if (communityCanManageBaskets == null) {
            communityCanManageBaskets = getBoolean(R.bool.community_can_add_and_delete_baskets);
        }
        return communityCanManageBaskets;
    }

    public static boolean hasPdfExtendedLayout() {
        if (communityPdfExtendedLayout == null) {
            communityPdfExtendedLayout = getBoolean(R.bool.community_pdf_extended_layout_options);
        }
        return communityPdfExtendedLayout;
    }

    public static boolean callsDelegateAfterUpdates() {
        if (callDelegateAfterUpdates == null) {
            callDelegateAfterUpdates = getBoolean(R.bool.call_delegate_after_asynchronous_updates);
        }
        return callDelegateAfterUpdates;
    }

    public static boolean isAugmentedRealityShown() {
        if (showAugmentedReality == null) {
            showAugmentedReality = getBoolean(R.bool.show_augmented_reality);
        }
        return showAugmentedReality;
    }

    public static boolean isMyMapShown() {
        if (showMyMap == null) {
            showMyMap = getBoolean(R.bool.show_my_map);
        }
        return showMyMap;
    }

    public static int getRegionTreeLevel() {
        if (regionTreeLevel == null) {
            regionTreeLevel = getInteger(R.integer.region_tree, 1);
        }
        return regionTreeLevel;
    }

    public static int getPreselectedListItem() {
        if (preselectedListItem == null) {
            preselectedListItem = getInteger(R.integer.object_list_preselected_item, 0);
        }
        return preselectedListItem;
    }

    public static boolean hasAppStartMessage() {
        if (appStartMessageSet == null) {
            try {
                final String appStartMessage = getString(R.string.app_start_message);
                // An empty string counts as no message, and a missing resource is caught and
                // cached as false.
                appStartMessageSet = (appStartMessage != null && appStartMessage.length() > 0);
            } catch (Resources.NotFoundException ex) {
                appStartMessageSet = false;
                ex.printStackTrace();
            }

        }
        return appStartMessageSet;
    }

    public static boolean isAlpenvereinApp() {
        // The literal comes first, so a null API key gives false rather than an exception.
        return "alpenvereinaktiv".equals(getSessionProvider().getApiKey());
    }

    // Config providers
    public static OfflineConfig getOptionsProvider() {
        if (optionsProvider == null) {
            optionsProvider = new OfflineFeatures();
        }
        return optionsProvider;
    }

    public static AppFeatures getApiProvider() {
        if (apiProvider == null) {
            apiProvider = new FeatureFlags();
        }
        return apiProvider;
    }

    public static AppConfig getSessionProvider() {
        if (sessionProvider == null) {
            sessionProvider = new AppConfig();
        }
        return sessionProvider;
    }

    public static LayoutConfigs getStorageProvider() {
        if (storageProvider == null) {
            storageProvider = new LayoutConfigs();
        }
        return storageProvider;
    }

    public static ThemeResourceSource getThemeProvider() {
        if (themeProvider == null) {
            // The theme is chosen once: seasonal dates get ThemeResources, other dates the winter
            // theme, and a date change while the process lives does not switch it.
            themeProvider = isSeasonal() ? new ThemeResources() : new WinterThemeResources();
        }
        return themeProvider;
    }

    public static boolean isSeasonal() {
        // Without the seasonal background option the summer case is always reported.
        if (isSeasonalBackground()) {
            final Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1.
            final int month = calendar.get(Calendar.MONTH) + 1;
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            // True from 15 March through 14 November: 10 November gives month 11, day 10, so true;
            // 15 March gives true; 20 December gives false.
            return (month >= 4 && month <= 10) ||
                    (month == 11 && day < 15) ||
                    (month == 3 && day >= 15);
        }
        return true;
    }

    public static boolean hasSeasonalCategories() {
        final String ids = getString(R.string.map_content_panel_category_ids);
        // Summer category ids alone suffice; winter ids count only when one of the two winter map
        // options of the API provider is on.
        if (ids != null && ids.length() > 0) {
            return true;
        } else if (getApiProvider().isOutdoorActiveWintermapIncluded() || getApiProvider().isOsmWinterEnabled()) {
            final String idsWinter = getString(R.string.map_content_panel_winter_category_ids);
            return (idsWinter != null && idsWinter.length() > 0);
        }
        return false;
    }

    public static boolean hasWinterCategoryDiff() {
        // A plain string comparison; identical lists, including two empty ones, give false.
        return !getString(R.string.map_content_panel_category_ids).equals(getString(R.string.map_content_panel_winter_category_ids));
    }

    public static boolean isSeasonalBackground() {
        if (seasonalBackgroundImage == null) {
            seasonalBackgroundImage = getBoolean(R.bool.seasonal_background_image);
        }
        return seasonalBackgroundImage;
    }

    public static boolean isRegionFilterIncluded() {
        if (includeRegionFilter == null) {
            includeRegionFilter = getBoolean(R.bool.include_regionfilter);
        }
        return includeRegionFilter;
    }

    public static boolean isWhatWhereFilterIncluded() {
        if (includeWhatWhereFilter == null) {
            includeWhatWhereFilter = getBoolean(R.bool.include_whatwherefilter);
        }
        return includeWhatWhereFilter;
    }

    public static boolean isAdmobIncluded() {
        if (includeAdmob == null) {
            includeAdmob = getBoolean(R.bool.include_admob);
        }
        return includeAdmob;
    }

    public static boolean isAudioguideIncluded() {
        if (includeAudioguide == null) {
            includeAudioguide = getBoolean(R.bool.include_audioguide);
        }
        return includeAudioguide;
    }

    public static boolean isVideoguideIncluded() {
        if (includeVideoguide == null) {
            includeVideoguide = getBoolean(R.bool.include_videoguide);
        }
        return includeVideoguide;
    }

    public static boolean isStartMapAtUserPosition() {
        if (startMapAtUserPosition == null) {
            startMapAtUserPosition = getBoolean(R.bool.start_map_at_user_position);
        }
        return startMapAtUserPosition;
    }

    public static LatLng getStartPoint() {
        // Both resources must hold decimal numbers, otherwise Double.parseDouble throws
        // NumberFormatException.
        return new LatLng(Double.parseDouble(getString(R.string.startpoint_lat)), Double.parseDouble(getString(R.string.startpoint_lon)));
    }

    public static int getZoomLevel() {
        // Unlike most getters here, this value is read on every call and not cached.
        return getInteger(R.integer.zoom_level, 12);
    }

    public static boolean isTwitterConfigured() {
        if (twitterConfigured == null) {
            try {
                final String twitterConsumerKey = getString(R.string.twitter_consumer_key);
                final String twitterSecretKey = getString(R.string.twitter_secret_key);
                // Both keys must be non-empty; a missing resource is caught and cached as false.
                twitterConfigured = (twitterConsumerKey != null && twitterConsumerKey.length() > 0) && (twitterSecretKey != null && twitterSecretKey.length() > 0);
            } catch (Resources.NotFoundException ex) {
                twitterConfigured = false;
                ex.printStackTrace();
            }

        }
        return twitterConfigured;
    }

    public static boolean isFacebookConfigured() {
        if (facebookConfigured == null) {
            try {
                final String facebookId = getString(R.string.facebook_id);
                facebookConfigured = facebookId != null && facebookId.length() > 0;
            } catch (Resources.NotFoundException ex) {
                facebookConfigured = false;
                ex.printStackTrace();
            }
        }
        return facebookConfigured;
    }

    /**
     * Has the app a "ABRouteGuide" in the navigation tree.
     *
     * @return true if it is configured
     */
    public static boolean hasAbRouteGuide() {
        // Matched by exact title text rather than by URI, so the check depends on that title
        // string.
        return getNavigationMenu().findChildByTitle("A B Route Guide") != null;
    }

    /**
     * Has the app a "Impressum" in the navigation tree.
     *
     * @return true if it is configured
     */
    public static boolean hasImpressum() {
        return getNavigationMenu().findChildByUri("menu://impressum") != null;
    }

    /**
     * Has the app a "TrackRecorder" in the navigation tree.
     *
     * @return true if it is configured
     */
    public static boolean hasTrackRecorder() {
        return getNavigationMenu().findChildByUri("menu://trackRecorder") != null;
    }

    /**
     * Has the app a "Community" in the navigation tree.
     *
     * @return true if it is configured
     */
    public static boolean hasCommunity() {
        return getNavigationMenu().findChildByUri("menu://community") != null;
    }

    /**
     * Has the app a "Conditions" in the navigation tree.
     *
     * @return true if it is configured
     */
    public static boolean hasConditions() {
        return getNavigationMenu().findChildByUri("menu://conditions") != null;
    }

    /**
     * Has the app a "SignErrorReport" in the navigation tree.
     *
     * @return true if it is configured
     */
    public static boolean hasSignErrorReport() {
        return getNavigationMenu().findChildByUri("menu://signErrorReport") != null;
    }

}
