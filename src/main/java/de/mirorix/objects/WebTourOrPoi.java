/*
 * Web response model for a tour or point of interest, which transform converts into a TourOrPoi.
 * Common fields are copied for every type, then the frontend type picks a branch. Tours take their
 * position from the starting point and add length, ranking, duration, rating, elevation and stage
 * subtype. Other types take skiresort and mountain hut data and parse their position from the
 * geometry string. Nested objects such as meta, labels, category, image and regions are copied
 * only when present, and otherwise the matching TourOrPoi fields keep their defaults.
 */
package de.mirorix.objects;

import de.mirorix.api.Transformer;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class WebTourOrPoi implements Transformer<TourOrPoi> {
	private String id;
	private String title;
	private String frontendtype;
	private Labels labels;
	private String dayOfInspection;
	private String riskDescription;
	private String weatherDescription;
	private String longText;
	private double altitude;
	private String geometry;

	private Category category;
	private ArrayList<Category> subCategories;

	private StartingPoint startingPoint;

	private String priceText;
	private double price;
	private double length;
	private double ranking;
	private Time time;
	private Rating rating;
	private Elevation elevation;
	private boolean isStageTour;
	private boolean isStagesTour;

	private Skiresort skiresort;
	private MountainHut mountainHut;

	private Meta meta;
	private PrimaryImage primaryImage;
	private Region regions;

	public double getAltitude() {
		return altitude;
	}

	public Category getCategory() {
		return category;
	}

	public String getDayOfInspection() {
		return dayOfInspection;
	}

	public Elevation getElevation() {
		return elevation;
	}

	/**
	 * Resolves the raw frontendtype string through OoiType.getByName on every call.
	 */
	public OoiType getFrontendtype() {
		return OoiType.getByName(frontendtype);
	}

	public String getGeometry() {
		return geometry;
	}

	public String getId() {
		return id;
	}

	public Labels getLabels() {
		return labels;
	}

	public double getLength() {
		return length;
	}

	public String getLongText() {
		return longText;
	}

	public Meta getMeta() {
		return meta;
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

	public PrimaryImage getPrimaryImage() {
		return primaryImage;
	}

	public Rating getRating() {
		return rating;
	}

	public Region getRegions() {
		return regions;
	}

	public String getRiskDescription() {
		return riskDescription;
	}

	public Skiresort getSkiresort() {
		return skiresort;
	}

	public StartingPoint getStartingPoint() {
		return startingPoint;
	}

	public ArrayList<Category> getSubCategories() {
		return subCategories;
	}

	public Time getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getWeatherDescription() {
		return weatherDescription;
	}

	public boolean hasTitle() {
		// An empty title counts as missing, just like null.
		return title != null && !title.equals("");
	}

	public boolean isStageTour() {
		return isStageTour;
	}

	public boolean isStagesTour() {
		return isStagesTour;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public TourOrPoi transform() {
		TourOrPoi repTopi = new TourOrPoi();

		repTopi.setId(this.id);
		repTopi.setTitle(title);
		repTopi.setType(OoiType.getByName(frontendtype));
		repTopi.setDayOfInspection(dayOfInspection);
		repTopi.setRiskDescription(riskDescription);
		repTopi.setWeatherDescription(weatherDescription);
		repTopi.setLongText(longText);
		repTopi.setPriceText(priceText);
		repTopi.setPrice(price);
		repTopi.setAltitude(altitude);

		// Resolves the type from the string again, so it matches the value just passed to setType.
		if (OoiType.getByName(frontendtype).equals(OoiType.TOUR)) {
			if (startingPoint == null) {
				// A tour without a starting point is placed at 0.0, 0.0.
				repTopi.setLatitude(0.0);
				repTopi.setLongitude(0.0);
			} else {
				repTopi.setLatitude(startingPoint.getLat());
				repTopi.setLongitude(startingPoint.getLon());
			}

			repTopi.setLength(length);
			repTopi.setRanking(ranking);
			if (time == null) {
				repTopi.setTime(0);
			} else {
				// Duration comes from Time.getMin, and a missing time becomes 0.
				repTopi.setTime(time.getMin());
			}
			// Without a rating, difficulty and community values keep their TourOrPoi defaults.
			if (rating != null) {
				repTopi.setDifficulty(rating.getDifficulty());
				repTopi.setCommunityRating(rating.getCommunityRating());
				repTopi.setCommunityRatingCount(rating.getCommunityRatingCount());
			}

			if (elevation == null) {
				repTopi.setAscent(0);
				repTopi.setDescent(0);
				repTopi.setMinAltitude(0.0);
				repTopi.setMaxAltitude(0.0);
			} else {
				repTopi.setAscent(elevation.getAscent());
				repTopi.setDescent(elevation.getDescent());
				repTopi.setMinAltitude(elevation.getMinAltitude());
				repTopi.setMaxAltitude(elevation.getMaxAltitude());
			}

			// isStagesTour wins when both flags are set and gives "stageTour". isStageTour alone
			// gives "stageTourPart", and with neither flag no subtype is set.
			if (isStagesTour) {
				repTopi.setSubtype("stageTour");
			} else if (isStageTour) {
				repTopi.setSubtype("stageTourPart");
			}
		} else {
			repTopi.setSkiresort(skiresort);
			repTopi.setMountainHut(mountainHut);

			// A missing geometry, or one without a comma, falls back to 0.0, 0.0.
			if (this.geometry == null || this.geometry.indexOf(',') < 0) {
				repTopi.setLatitude(0.0);
				repTopi.setLongitude(0.0);
			} else {
				// geometry holds "longitude,latitude"
				int i = 0;
				// Scans to the first comma, which the check above guarantees exists. Example:
				// "11.5,47.2" gives longitude 11.5 and latitude 47.2. Everything after the first
				// comma goes into the latitude parse, and a part that is not a number makes
				// Double.valueOf throw NumberFormatException.
				while (this.geometry.charAt(i) != ',') {
					i++;
				}
				double longitude = Double.valueOf(this.geometry.substring(0, i));
				double latitude = Double.valueOf(this.geometry.substring(i + 1,
						this.geometry.length()));
				repTopi.setLatitude(latitude);
				repTopi.setLongitude(longitude);
			}
		}
		// The workflow state is copied whenever meta exists. The favicon id and source id are
		// copied only when they are non-null.
		if (meta != null) {
			repTopi.setWorkflowState(meta.getWorkflowState());
			Source source = meta.getSource();
			if (source != null) {
				Favicon favicon = source.getFavicon();
				if (favicon != null && favicon.getId() != null) {
					repTopi.setFavicon(favicon.getId());
				}
				if (source.getId() != null) {
					repTopi.setSourceId(source.getId());
				}
			}
		}
		if (labels != null) {
			repTopi.setTop(labels.isTop());
		}
		if (category != null) {
			repTopi.setCategoryid(category.getId());
			repTopi.setIconName(category.getIconName());
			repTopi.setCategoryName(category.getName());
		}
		if (subCategories != null) {
			repTopi.setSubCategories(subCategories);
		}
		if (primaryImage != null) {
			repTopi.setImageid(primaryImage.getId());
		}
		// Flattens the nested region list into ids and skips regions without an id. If regions
		// exist but have no list, an empty id list is still set.
		if (regions != null) {
			ArrayList<Region> regionList = regions.getRegion();
			ArrayList<String> regionIds = new ArrayList<String>();
			if (regionList != null) {
				for (Region region : regionList) {
					String id = region.getId();
					if (id != null) {
						regionIds.add(id);
					}
				}
			}
			repTopi.setRegionIds(regionIds);
		}
		return repTopi;
	}
}
