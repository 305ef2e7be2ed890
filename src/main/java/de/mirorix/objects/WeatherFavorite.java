/*
 * Map item for a saved weather location. It holds a title, coordinates and an optional Weather,
 * draws itself as a Google Maps marker and offers a details action through
 * WeatherFavoriteClickHandler. A local favorite made by createLocal starts with NaN coordinates
 * and no id, and always reports the localized local-weather title. It compares by identity, and
 * its id counts as valid only while it lies within 250 m of the tracker's current location.
 * Non-local favorites are equal when latitude, longitude and title match.
 */
package de.mirorix.objects;

import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;
import de.mirorix.images.MarkerIcons;
import de.mirorix.location.LocationTracker;
import de.mirorix.maps.MarkerAction;
import de.mirorix.markers.LatLngE6;
import de.mirorix.markers.MapItem;
import de.mirorix.markers.MapOverlay;
import de.mirorix.util.TextHelper;

import java.util.Set;

@OAModel
public class WeatherFavorite implements MapItem {
	private String mObjectId;
	private String mTitle;
	private double mLatitude;
	private double mLongitude;
	private Weather mWeather;
	
	/**
	 * True only for the instance built by createLocal. It switches equals, hashCode, getTitle and
	 * hasValidObjectId to their local rules.
	 */
	private boolean mIsLocal;
	
	public WeatherFavorite(String objectId, String title, double latitude, double longitude,
						   Weather weather) {
		this(objectId, title, latitude, longitude, weather, false);
	}
	
	private WeatherFavorite(String objectId, String title, double latitude, double longitude,
			Weather weather, boolean isLocal) {
		mObjectId = objectId;
		mTitle = title;
		mLatitude = latitude;
		mLongitude = longitude;
		mWeather = weather;
		mIsLocal = isLocal;
	}
	
	public static WeatherFavorite createLocal() {
		String title = MyApplication.getAppContext().getString(R.string.Lokales_Wetter);
		// NaN coordinates mean the position is unknown, so getLocation returns null until
		// setLocation is called.
		return new WeatherFavorite(null, title, Double.NaN, Double.NaN, null, true);
	}
	
	/**
	 * Snippet is the forecast on its own line if there is one, then "max / min" temperature. With
	 * no Weather, a localized no-data message is used instead.
	 */
	private String getSnippet() {
		String snippet;
		if (mWeather != null) {
			StringBuilder sb = new StringBuilder();
			
			if (mWeather.hasForecast()) {
				sb.append(mWeather.getForecast()).append("\n");
			}
			sb.append(mWeather.getMaxTemperature()).append(" / ").append(mWeather.getMinTemperature());
			
			snippet = sb.toString();
		} else {
			snippet = MyApplication.getAppContext().getString(
					R.string.Keine_Wetterinformationen_verfuegbar);
		}
		return snippet;
	}

	@Override
	public boolean equals(Object obj) {
		// Local favorites compare by identity, which matches the identity hash returned by
		// hashCode.
		if (mIsLocal) {
			return super.equals(obj);
		}
		
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		WeatherFavorite other = (WeatherFavorite) obj;
		if (mIsLocal != other.mIsLocal) { return false; }
		// Comparing the bit patterns makes NaN equal NaN and tells 0.0 from -0.0, which == would
		// not do.
		if (Double.doubleToLongBits(mLatitude) != Double
				.doubleToLongBits(other.mLatitude)) { return false; }
		if (Double.doubleToLongBits(mLongitude) != Double
				.doubleToLongBits(other.mLongitude)) { return false; }
		if (mTitle == null) {
			if (other.mTitle != null) {
				return false;
			}
		} else if (!mTitle.equals(other.mTitle)) { return false; }
		
		return true;
	}
	
	@Override
	public Set<MapOverlay> getAdditionalData() {
		return null;
	}
	
	@Override
	public MarkerAction getInfoWindowOption(BaseActivity activity,
			Marker marker) {
		return new MarkerAction(activity.getString(R.string.Details_anzeigen),
				new WeatherFavoriteClickHandler(this, activity));
	}
	
	@Override
	public LatLngE6 getLatLngE6() {
		return new LatLngE6(mLatitude, mLongitude);
	}
	
	public Location getLocation() {
		// If either coordinate is NaN, as on a fresh local favorite, no Location is built and null
		// is returned.
		if (!Double.isNaN(mLatitude) && !Double.isNaN(mLongitude)) {
			Location l = new Location("weatherFavorite");
			l.setLatitude(mLatitude);
			l.setLongitude(mLongitude);
			return l;
		}
		return null;
	}
	
	public String getObjectId() {
		return mObjectId;
	}
	
	public String getTitle() {
		return this.isLocal() ?
				MyApplication.getAppContext().getString(R.string.Lokales_Wetter)
				: mTitle;
	}
	
	public Weather getWeather() {
		return mWeather;
	}
	
	public boolean hasObjectId() {
		return mObjectId != null;
	}
	
	/**
	 * Example: a local favorite with an id whose stored position is 120 m from the tracker's
	 * location is valid. At 300 m, or without an id, or if either location is unknown, it is not
	 * valid. Non-local favorites only need an id.
	 */
	public boolean hasValidObjectId() {
		if (mIsLocal) {
			if (hasObjectId()) {
				Location itemLocation = getLocation();
				Location myLocation = LocationTracker.getInstance().getLocation();
				if (itemLocation != null && myLocation != null &&
						myLocation.distanceTo(itemLocation) < 250) {
					return true;
				}
			}
			return false;
		}
		
		return hasObjectId();
	}
	
	public boolean hasValidWeather() {
		// Ties weather validity to id validity, so weather on a local favorite more than 250 m
		// from the current location is rejected even when the Weather itself reports valid.
		return hasValidObjectId() && mWeather != null && mWeather.isValid();
	}
	
	@Override
	public int hashCode() {
		if (mIsLocal) {
			return System.identityHashCode(this);
		}
		
		final int prime = 31;
		int result = 1;
		
		// 1231 and 1237 are the Boolean.hashCode values. mIsLocal is always false here, because
		// local instances returned above.
		result = prime * result + (mIsLocal ? 1231 : 1237);
		
		long temp = Double.doubleToLongBits(mLatitude);
		// Folds the 64-bit pattern into an int the same way Double.hashCode does, so it stays
		// consistent with the bitwise check in equals.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		
		temp = Double.doubleToLongBits(mLongitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		
		result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
		
		return result;
	}
	
	public boolean isLocal() {
		return mIsLocal;
	}
	
	/**
	 * Overwrites only the coordinates, and location must be non-null. Afterwards, hasValidObjectId
	 * measures distance from these coordinates.
	 */
	public void setLocation(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
	}
	
	public void setObjectId(String objectId) {
		mObjectId = objectId;
	}
	
	public void setWeather(Weather weather) {
		mWeather = weather;
	}
	
	@Override
	public MarkerOptions toMarkerOptions() {
		// Title passes through TextHelper.shorten with limit 30. The icon is the weather's image
		// id, or no_weather when there is no weather or image. An anchor of 0.5, 0.5 centres the
		// icon on the position.
		MarkerOptions markerOptions = new MarkerOptions()
				.position(new LatLng(mLatitude, mLongitude))
				.title(TextHelper.shorten(mTitle, 30, " ")).snippet(getSnippet())
				.icon(BitmapDescriptorFactory.fromResource(
						mWeather != null && mWeather.hasImage() ?
								mWeather.getImageId() : R.drawable.no_weather)).anchor(0.5f, 0.5f);
		return markerOptions;
	}
}
