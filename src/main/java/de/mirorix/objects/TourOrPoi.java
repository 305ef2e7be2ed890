/*
 * Holds the data of one tour or point of interest and turns it into map and list output. Plain
 * fields carry the item's data. The transient fields hold runtime state that Java serialization
 * skips, such as the offline and collected flags and a cached statistics text. toMarkerOptions
 * combines the coordinates, title, icon and the text from getSnippetString, which reuses
 * createStatisticsSnippet. getType and the publication checks derive the item's kind and
 * visibility from the type, subtype and workflowState strings.
 */
package de.mirorix.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.framework.OAModel;
import de.mirorix.images.MarkerIcons;
import de.mirorix.launcher.DateRangeFilter;
import de.mirorix.location.DistanceUtils;
import de.mirorix.maps.MarkerAction;
import de.mirorix.markers.LatLngE6;
import de.mirorix.markers.MapItem;
import de.mirorix.markers.MapOverlay;
import de.mirorix.sort.Located;
import de.mirorix.util.DateFormats;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.FileUtils;
import de.mirorix.util.TextHelper;
import de.mirorix.util.UnitConversions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@OAModel
public class TourOrPoi extends DetailedOoi implements MapItem, Located {

	private String id;
	private String categoryid;
	private String categoryName;
	private String title;
	private String longText;
	private double longitude;
	private double latitude;
	private double altitude;
	private double maxAltitude;
	private double minAltitude;
	private double ranking;
	private double price;
	private String priceText;
	private int ascent;
	private int descent;
	private double length;
	private int time;
	/**
	 * Starts at -1 until set; getTourDifficulty maps this number through
	 * TourDifficulty.getByValue.
	 */
	private int difficulty = -1;

	/**
	 * Type name as stored; setType keeps it in step with the superclass, and getType may replace
	 * it with subtype.
	 */
	private String type;
	private String subtype;
	private String iconName;
	private ArrayList<String> regions;
	private ArrayList<Category> subCategories;

	private String favicon;
	private double communityRating;
	private int communityRatingCount;
	private boolean top;
	private String imageid;
	private String riskDescription;
	private String weatherDescription;
	private String dayOfInspection;
	private transient GeoGame mGeoGame;

	private String sourceId;
	private String workflowState;

	private MountainHut mountainHut;
	private Skiresort skiresort;
	
	/**
	 * Statistics text built by the first getSnippetString call and then reused; no setter clears
	 * it, so later changes to length, time, difficulty, ascent or descent do not show up in the
	 * snippet.
	 */
	private transient String mFixSnippet;

	/**
	 * Runtime-only flags, set by callers and left out of serialization.
	 */
	private transient boolean savedOffline = false;
	private transient boolean isCollected = false;
	private transient boolean provideAdditionalMapData = false;

	@Override
	public Set<MapOverlay> getAdditionalData() {
		return null;
	}

	public double getAltitude() {
		return altitude;
	}

	public int getAscent() {
		return ascent;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public Comment getComment() {
		return null;
	}

	public int getCommunityRating() {
		// The stored double rating is turned into an int by UnitConversions.round.
		return UnitConversions.round(communityRating);
	}

	public int getCommunityRatingCount() {
		return communityRatingCount;
	}

	/**
	 * Walks the region ids in order and returns the flag icon of the first one RegionType
	 * recognises. It returns 0 when there are no regions or none is known, so callers must treat 0
	 * as no icon.
	 */
	public int getCountryDrawableId() {
		if (hasRegionIds()) {
			for (String regionId : getRegionIds()) {
				RegionType region = RegionType.getById(regionId);
				if (region != null) {
					return region.getFlagIconResId();
				}
			}
		}

		return 0;
	}

	public String getDayOfInspection() {
		return dayOfInspection;
	}

	public int getDescent() {
		return descent;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public String getFavicon() {
		return favicon;
	}

	public GeoGame getGeoGame() {
		return mGeoGame;
	}

	public String getIconName() {
		return iconName;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getImageId() {
		return imageid;
	}

	@Override
	public LatLngE6 getLatLngE6() {
		return new LatLngE6(getLatitude(), getLongitude());
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	public double getLength() {
		return length;
	}

	public String getLongText() {
		return longText;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	public double getMaxAltitude() {
		return maxAltitude;
	}

	public double getMinAltitude() {
		return minAltitude;
	}

	public MountainHut getMountainHut() {
		return mountainHut;
	}

	public double getPrice() {
		return price;
	}

	public String getPriceText() {
		return priceText;
	}

	/**
	 * Only values strictly between Double.MIN_VALUE and Double.MAX_VALUE are returned.
	 * Double.MIN_VALUE is the smallest positive double, so zero, negatives, Double.MAX_VALUE,
	 * infinity and NaN all yield 0.
	 */
	public double getRanking() {
		double result = 0;

		double ranking = this.ranking;

		if (ranking < Double.MAX_VALUE && ranking > Double.MIN_VALUE) {
			result = ranking;
		}

		return result;
	}

	public List<String> getRegionIds() {
		return regions;
	}

	public String getRiskDescription() {
		return riskDescription;
	}

	public Skiresort getSkiresort() {
		return skiresort;
	}

	public String getSourceId() {
		return sourceId;
	}

	public ArrayList<Category> getSubCategories() {
		return subCategories;
	}

	public int getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public TourDifficulty getTourDifficulty() {
		return TourDifficulty.getByValue(getDifficulty());
	}
	@Override
	public OoiType getType() {
		// Subtype takes precedence over type, except for stage tours and their parts, which keep
		// the base type. For example, type tour with subtype stageTour resolves the name tour,
		// while any other subtype is looked up in place of type.
		String value = type;

		if (subtype != null && !isStageTour() && !isStageTourPart()) {
			value = subtype;
		}

		return OoiType.getByName(value);
	}

	public String getWeatherDescription() {
		return weatherDescription;
	}

	public String getWorkflowState() {
		return workflowState;
	}

	/**
	 * An item lying exactly on the equator or the prime meridian counts as having no location,
	 * because a coordinate of 0.0 in either place returns false.
	 */
	public boolean hasGeolocation() {
		return (getLatitude() != 0.0 && getLongitude() != 0.0);		
	}

	public boolean hasRegionIds() {
		return regions != null && regions.size() > 0;
	}

	public boolean hasSubCategories() {
		return subCategories != null && subCategories.size() > 0;
	}

	public boolean hasTitle() {
		return title != null && !title.equals("");
	}

	public boolean isCollected() {
		return isCollected;
	}

	public boolean isEnabled() {
		// Needs a non-empty title plus either a published state or one of the own kinds, TRACK or
		// PLANNED, which are enabled even when unpublished.
		return hasTitle() && (isPublished() || isOwnTour());
	}

	public boolean isInTime(DateRangeFilter filter) {
		// Returns false when no inspection date is set. Otherwise only the filter's start is
		// compared, so any date at or after the start passes.
		return getDayOfInspection() != null && DateFormats.parseIsoTime(getDayOfInspection()) >= filter.getStartMillis();
	}

	public boolean isOwnTour() {
		return (is(OoiType.TRACK) || is(OoiType.PLANNED));
	}

	@Override
	public boolean isPublicContent() {
		// Public content must be published, carry a non-blank id that is not a local one, and have
		// a known type.
		return isPublished() && TextHelper.isNotBlank(getId()) && !hasLocalId() 
				&& !is(OoiType.UNKNOWN);
	}

	public boolean isPublished() {
		// A missing workflow state counts as published; any value other than published makes the
		// item unpublished.
		return (workflowState == null || workflowState.equals("published"));
	}

	public boolean isSavedOffline() {
		return savedOffline;
	}

	public boolean isStageTour() {
		return (subtype != null && subtype.equals("stageTour"));
	}

	public boolean isStageTourPart() {
		return (subtype != null && subtype.equals("stageTourPart"));
	}

	public boolean isTop() {
		return top;
	}

	public boolean providesAdditionalMapData() {
		return provideAdditionalMapData;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setAscent(int ascent) {
		this.ascent = ascent;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCategoryid(String category) {
		this.categoryid = category;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	public void setCommunityRating(double communityRating) {
		this.communityRating = communityRating;
	}

	public void setCommunityRatingCount(int communityRatingCount) {
		this.communityRatingCount = communityRatingCount;
	}

	public void setDayOfInspection(String dayOfInspection) {
		this.dayOfInspection = dayOfInspection;
	}

	public void setDescent(int descent) {
		this.descent = descent;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void setFavicon(String favicon) {
		this.favicon = favicon;
	}

	public void setGeoGame(GeoGame geoGame) {
		this.mGeoGame = geoGame;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	@Override
	public void setId(String id) {
		this.id = id;
		// Storing the id both here and in the superclass keeps getId and the superclass in
		// agreement.
		super.setId(id);
	}

	public void setImageid(String imageid) {
		this.imageid = imageid;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public void setLongText(String longText) {
		this.longText = longText;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMaxAltitude(double maxAltitude) {
		this.maxAltitude = maxAltitude;
	}

	public void setMinAltitude(double minAltitude) {
		this.minAltitude = minAltitude;
	}

	public void setMountainHut(MountainHut mountainHut) {
		this.mountainHut = mountainHut;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	public void setProvideAdditionalMapData(boolean state) {
		this.provideAdditionalMapData = state;
	}

	public void setRanking(double ranking) {
		this.ranking = ranking;
	}

	public void setRegionIds(ArrayList<String> regions) {
		this.regions = regions;
	}

	public void setRiskDescription(String riskDescription) {
		this.riskDescription = riskDescription;
	}

	public void setSavedOffline(boolean savedOffline) {
		this.savedOffline = savedOffline;
	}

	public void setSkiresort(Skiresort skiresort) {
		this.skiresort = skiresort;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setSubCategories(ArrayList<Category> subCategories) {
		this.subCategories = subCategories;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setTitle(String title) {
		// Trimming turns a title of only spaces into an empty one, for which hasTitle returns
		// false.
		if(title != null) {
			title = title.trim();
		}
		
		this.title = title;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	@Override
	public void setType(OoiType type) {
		// A null type throws here, before the superclass is updated.
		this.type = type.getName();
		super.setType(type);
	}

	public void setWeatherDescription(String weatherDescription) {
		this.weatherDescription = weatherDescription;
	}

	public void setWorkflowState(String workflowState) {
		this.workflowState = workflowState;
	}

	public boolean supportsComments() {
		// Comments need an id and a category id, a published state, and the kind TOUR or OFFER.
		return (getId() != null && getCategoryid() != null && isPublished() 
				&& (is(OoiType.TOUR) || is(OoiType.OFFER)));
	}

	public boolean supportsConditions() {
		// Conditions are offered for published items, except own TRACK and PLANNED items and items
		// that are themselves CONDITION or OFFER.
		return (isPublished() && !is(OoiType.PLANNED) && !is(OoiType.TRACK) 
				&& !is(OoiType.CONDITION) && !is(OoiType.OFFER));
	}

	public LatLng asLatLng() {
		return new LatLng(getLatitude(), getLongitude());
	}

	@Override
	public MarkerOptions toMarkerOptions() {
		MarkerOptions result = null;

		if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
			result = new MarkerOptions()
					.position(asLatLng())
					.title(getTitle())
					.snippet(getSnippetString(true))
					.icon(MarkerIcons.getIcon(getIconName()));
		}

		return result;
	}

	public String createStatisticsSnippet(String sep) {
		String result = "";

		// Items that are not tours get an empty string.
		if (isTour()) {
			String distance = DistanceFormatter.formatDistance(getLength());
			String duration = DurationFormatter.formatDuration(DurationFormat.HH_MM_h, getTime());
			TourDifficulty difficulty = getTourDifficulty();

			// Distance, duration and difficulty share one line joined by " | ". Each separator is
			// added only when text already precedes it.
			if (TextHelper.isNotBlank(distance)) {
				result += distance;
			}

			if (TextHelper.isNotBlank(duration)) {
				if (TextHelper.isNotBlank(result)) {
					result += " | ";
				}
				result += duration;
			}

			// Difficulty NONE is left out, so an unset difficulty adds nothing.
			if (!difficulty.equals(TourDifficulty.NONE)) {
				if (TextHelper.isNotBlank(result)) {
					result += " | ";
				}
				result = result.concat(difficulty.getName());
			}

			// The climb part appears when either value is positive, and sep goes before it only if
			// earlier text exists. For example, ascent 500 and descent 0 give "▲ 500 m | ▼ 0 m".
			if (getAscent() > 0 || getDescent() > 0) {
				String altDiffs = "▲ ".concat((getAscent()+ " m")).concat(" | ▼ ").concat((getDescent()+ " m"));

				if (TextHelper.isNotBlank(result)) {
					result = result.concat(sep);
				}
				result += altDiffs;
			}
		}

		return result;
	}

	public String getSnippetString(boolean showCollectedInfo) {
		// Only the statistics part is cached; the distance, publication and offline lines are
		// computed again on every call.
		if(mFixSnippet == null) {
			mFixSnippet = createStatisticsSnippet("\n");
		}
		String snippet = mFixSnippet;

		if (isPublished()) {
			String distance = DistanceUtils.formatDistanceToPoi(this);

			// A null distance means none could be given, and the distance line is then left out.
			if (distance != null) {
				if (TextHelper.isNotBlank(snippet)) {
					snippet = snippet.concat("\n");
				}
				snippet = snippet.concat(MyApplication.getResourceString(R.string.Entfernung__)).concat(distance);
			}
			// Own tours without a local id get the published note, but only when the community
			// feature is on and credentials are stored.
			if (AppConfig2.hasCommunity() && Services.getCommunityPreferences().hasCredentials() && isOwnTour() && !hasLocalId()) {
				snippet = snippet.concat("\n").concat(MyApplication.getResourceString(R.string.Veroeffentlicht));
			}
		} else if (AppConfig2.hasCommunity() && Services.getCommunityPreferences().hasCredentials()) {
			snippet = snippet.concat("\n").concat(MyApplication.getResourceString(R.string.Unveroeffentlicht));
		}

		if (showCollectedInfo && isSavedOffline()) {
			snippet = snippet.concat("\n").concat(MyApplication.getResourceString(R.string.Offline_gespeichert));
		}

		return snippet;
	}

	@Override
	public MarkerAction getInfoWindowOption(BaseActivity context, Marker marker) {
		// The info window action is labelled with the details text and hands this item and the
		// activity to TourOrPoiClickHandler.
		return new MarkerAction(context.getString(R.string.Details_anzeigen), new TourOrPoiClickHandler(this, context));
	}

	public String generateFilename() {
		// The name comes from the title alone, so items with equal titles yield the same file
		// name.
		return FileUtils.sanitizeFileName(getTitle());	
	}
}
