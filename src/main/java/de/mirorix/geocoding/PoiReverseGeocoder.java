/*
 * Reverse-geocodes a location to a nearby POI from the app's own API. It asks the nearby-POI
 * endpoint for one entry within radius 50, sorted by distance, resolves that entry's id to a POI,
 * and converts the POI to an Address. The POI comes from ApiCache if cached and is otherwise
 * loaded and saved. A null parse result or an unresolvable id gives null.
 */
package de.mirorix.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import de.mirorix.api.ApiCache;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;
import de.mirorix.location.AddressUtils;
import de.mirorix.util.GeoUtils;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;

import java.io.InputStream;
import java.util.Set;

public class PoiReverseGeocoder implements ReverseGeocoder {

  private ApiCache api;

  private AppConfig config;

  public PoiReverseGeocoder(Context context) {
    this.api = ApiCache.getInstance(context);
    // Supplies the API key appended to every nearby request.
    this.config = AppConfig2.getSessionProvider();
  }

  /**
   * Find POI by id in the cache or load it if not found
   * 
   * @param ooiId
   *          id of the POI to find
   * @return the found POI object
   */
  private TourOrPoi findPoi(String ooiId) {
    TourOrPoi poi = null;
    // A null id, meaning no nearby entry, gives null without any lookup.
    if (ooiId != null) {
      poi = api.getCachedPoi(ooiId);
      if (poi == null) {
        Set<DetailedTourOrPoi> pois = api.getListOois(ooiId);
        if (pois != null && pois.size() > 0) {
          // All loaded POIs are saved before one is picked; the one returned is whichever the
          // set's iterator yields first.
          api.saveAllDetailedPois(pois);
          poi = pois.iterator().next();
        }
      }
    }
    return poi;
  }

  /* ReverseGeocoder implementation */

  @Override
  public Address reverse(Location location) {

    String locationStr = "location=" + GeoUtils.formatLocation(location);
    String key = "&key=" + config.getApiKey();
    String url = "/nearby/poi?" + locationStr + "&radius=50&sortby=distance&limit=1" + key;
    InputStream poiData = api.getFromWeb(url);
    GeocoderResults results = api.parseStream(poiData, GeocoderResults.class);

    if (results != null) {
      TourOrPoi poi = findPoi(results.getFirstOoiId());
      if (poi != null) {
        return AddressUtils.poiToAddress(poi);
      }
    }
    return null;
  }

}
