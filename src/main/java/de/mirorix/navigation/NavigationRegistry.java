/*
 * Holds an ordered list of navigation routes and turns a URL into an intent by asking each route
 * in turn whether it matches. The constructor registers every route once: web schemes, tree type
 * shortcuts and menu links, list links, special targets and fixed activity screens. createIntent
 * delegates to the first matching route. canHandle reports whether a URL is handled, either by a
 * route or by one of two prefixes it checks directly.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.AvalancheReportActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.SettingsActivity;
import de.mirorix.activities.SkiresortActivity;
import de.mirorix.activities.WWFilterActivity;
import de.mirorix.activities.WeatherFavoritesActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.augmentedreality.AugmentedReality;
import de.mirorix.objects.TreeType;
import de.mirorix.qrcode.QRCodeHelpActivity;
import de.mirorix.tools.AltimeterActivity;
import de.mirorix.tools.CompassActivity;
import de.mirorix.tools.EmergencyCallActivity;
import de.mirorix.tools.GeoGamingActivity;
import de.mirorix.tools.ShortcomingsDetectiveActivity;
import de.mirorix.tools.SlopeAngleActivity;
import de.mirorix.tracking.TrackingTabActivity;

import java.util.ArrayList;

public class NavigationRegistry {

	/**
	 * Insertion order is the lookup order, so an earlier route wins when several routes match the
	 * same URL.
	 */
	private ArrayList<NavigationLink> routes = new ArrayList<NavigationLink>();

	public NavigationRegistry() {
		// Each WebRoute matches its scheme plus "://"; the -nonavigation and -newcontroller
		// variants change the extras that WebRoute sets.
		addRoute(new WebRoute("http"));
		addRoute(new WebRoute("http-nonavigation"));
		addRoute(new WebRoute("https"));
		addRoute(new WebRoute("https-nonavigation"));
		addRoute(new WebRoute("feed"));
		addRoute(new WebRoute("file"));
		addRoute(new WebRoute("file-newcontroller"));
		addRoute(new MarketMenuLink());

		addRoute(new TreeTypeShortcut(TreeType.POI));
		addRoute(new TreeTypeShortcut(TreeType.HUT));
		addRoute(new TreeTypeShortcut(TreeType.OFFER));
		addRoute(new TreeTypeShortcut(TreeType.TOUR));
		addRoute(new TreeTypeMenuLink(TreeType.POI));
		addRoute(new TreeTypeMenuLink(TreeType.HUT));
		addRoute(new TreeTypeMenuLink(TreeType.OFFER));
		addRoute(new TreeTypeMenuLink(TreeType.CONDITION));
		addRoute(new TreeTypeMenuLink(TreeType.TOUR));

		addRoute(SpecialMenuTarget.createSkiResortList());
		addRoute(SpecialMenuTarget.createSnowReport());

		// Each TreeListLink factory is registered for the same five tree types, giving one route
		// per factory and type.
		addRoute(TreeListLink.menuLink(TreeType.POI));
		addRoute(TreeListLink.menuLink(TreeType.HUT));
		addRoute(TreeListLink.menuLink(TreeType.OFFER));
		addRoute(TreeListLink.menuLink(TreeType.TOUR));
		addRoute(TreeListLink.menuLink(TreeType.SKIRESORT));

		addRoute(TreeListLink.oaGenericLink(TreeType.POI));
		addRoute(TreeListLink.oaGenericLink(TreeType.HUT));
		addRoute(TreeListLink.oaGenericLink(TreeType.OFFER));
		addRoute(TreeListLink.oaGenericLink(TreeType.TOUR));
		addRoute(TreeListLink.oaGenericLink(TreeType.SKIRESORT));

		addRoute(TreeListLink.primaryLink(TreeType.POI));
		addRoute(TreeListLink.primaryLink(TreeType.HUT));
		addRoute(TreeListLink.primaryLink(TreeType.OFFER));
		addRoute(TreeListLink.primaryLink(TreeType.TOUR));
		addRoute(TreeListLink.primaryLink(TreeType.SKIRESORT));

		addRoute(TreeListLink.secondaryLink(TreeType.POI));
		addRoute(TreeListLink.secondaryLink(TreeType.HUT));
		addRoute(TreeListLink.secondaryLink(TreeType.OFFER));
		addRoute(TreeListLink.secondaryLink(TreeType.TOUR));
		addRoute(TreeListLink.secondaryLink(TreeType.SKIRESORT));

		addRoute(new TopTipTarget());
		addRoute(new DynamicMenuLink());
		addRoute(new ImpressumMenuLink());
		addRoute(new DownloadMediaMenuLink());

		addRoute(new FavoritesMenuLink("memos"));
		addRoute(new FavoritesMenuLink("favourites"));
		addRoute(new CollectorMenuLink());
		addRoute(new AltitudeCollectorRoute());

		addRoute(new TourPlannerMenuHandler());
		addRoute(new TourPlannerTarget());

		addRoute(new CommunityMenuLink());

		addRoute(new MapMenuLink());

		addActivityRoute("emergencyCall", EmergencyCallActivity.class);
		addActivityRouteWithHeader("offlineSettings", SettingsActivity.class,
				true);
		addActivityRoute("trackRecorder", TrackingTabActivity.class);
		// The title variant forces the header on and sends the title resource as header text.
		// Because the mode is not -1, it also sends 13 as the ACTIVITY_MODE extra.
		addActivityRouteWithTitle("myTracks", DetailListTabActivity.class,
				R.string.Meine_Tracks, 13);
		addActivityRoute("qrCodeReader", QRCodeHelpActivity.class);
		// Mode -1 here means no ACTIVITY_MODE extra is added.
		addActivityRouteWithTitle("skiresorts", SkiresortActivity.class,
				R.string.Skigebiete, -1);

		addRoute(new FeedbackMenuLink());
		addActivityRouteWithHeader("signErrorReport",
				ShortcomingsDetectiveActivity.class, true);

		addActivityRoute("compass", CompassActivity.class);
		addActivityRoute("altimeter", AltimeterActivity.class);
		addActivityRoute("slopeAngle", SlopeAngleActivity.class);
		// ActivityRoute adds REQUEST_CAMERA_PERMISSION for this class.
		addActivityRoute("peakFinder", AugmentedReality.class);
		addActivityRoute("geogames", GeoGamingActivity.class);
		addActivityRoute("wwFilterTest", WWFilterActivity.class);
		addActivityRoute("weatherFavourites", WeatherFavoritesActivity.class);
		addActivityRoute("avalancheReportList", AvalancheReportActivity.class);

		addRoute(new OoiMenuLink("tour"));
		addRoute(new OoiMenuLink("poi"));
		addRoute(new OoiMenuLink("skiresort"));

	}

	private void addRoute(final NavigationLink r) {
		routes.add(r);
	}

	/**
	 * The three helpers map to the three ActivityRoute constructors: no header, a header with
	 * title and mode, or a header flag alone.
	 */
	private <T> void addActivityRoute(String uri, Class<T> activity) {
		addRoute(new ActivityRoute<T>(uri, activity));
	}

	private <T> void addActivityRouteWithTitle(String uri, Class<T> activity,
			int title, int activityMode) {
		addRoute(new ActivityRoute<T>(uri, activity, title, activityMode));
	}

	private <T> void addActivityRouteWithHeader(String uri, Class<T> activity,
			boolean showHeader) {
		addRoute(new ActivityRoute<T>(uri, activity, showHeader));
	}

	/**
	 * Linear scan in registration order that returns the first route whose matches accepts the
	 * URI, or null if none does.
	 */
	private NavigationLink findRoute(final String uri) {
		for (NavigationLink link : routes) {
			if (link.matches(uri)) {
				return link;
			}
		}
		return null;
	}

	/**
	 * Returns null when no route matches; otherwise the route builds the intent from the same URI.
	 */
	public Intent createIntent(final Context context, final String headerText,
			final String uri) {
		Intent result = null;
		NavigationLink link = findRoute(uri);
		if (link != null) {
			result = link.createIntent(context, headerText, uri);
		}
		return result;
	}

	public boolean canHandle(String url) {
		return url.startsWith("submenu://") || findRoute(url) != null
				|| url.startsWith("config://TestingServer");
	}

}
