/*
 * Queries the Google Geocoding JSON web service in both directions and turns each result's
 * formatted address and geometry location into an Address. Both public entry points first read a
 * timestamp from shared preferences and return null while the current time is at or before it.
 * fetchForward sets that timestamp one day ahead when the service still reports its query limit
 * after one retry two seconds later. fetchReverse and fetchForward each buffer the whole response,
 * close the stream and connection, and pass the bytes to parseResults, which fills the list the
 * caller passes in.
 */
package de.mirorix.geocoding;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;

import de.mirorix.location.UtmCoordinate;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;
import de.mirorix.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of ForwardGeocoder and ReverseGeocoder that uses the Google
 * Geocoder API.
 */
public final class GoogleGeocoder implements ForwardGeocoder, ReverseGeocoder {

  /**
   * Used only to reach the shared preferences that hold the block time.
   */
  private final Context context;

  public GoogleGeocoder(Context context) {
    this.context = context;
  }

  /**
   * Request reverse geocoding, assuming that the geocoder is not blocked.
   * @return the results of the call, or null if an error occured.
   */
  private List<Address> fetchReverse(double lat, double lon, int size) {
    // Starts empty, so a response whose status is neither OK nor over-limit yields an empty list,
    // not null.
    List<Address> results = new ArrayList<Address>();
    StringBuilder request = new StringBuilder(
        "https://maps.googleapis.com/maps/api/geocode/json?sensor=true&latlng=");
    // The language code of the default locale selects the language of the returned address text.
    request.append(lat).append(',').append(lon)
        .append("&language=").append(Locale.getDefault().getLanguage());
    DebugLog.debug(getClass(), "reverse geocoder request: " + request.toString());
    try {
      HttpURLConnection connection = (HttpURLConnection)(new URL(request.toString())).openConnection();
      connection.setConnectTimeout(NetworkUtils.getTimeout());
      InputStream stream = null;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      try {
        stream = connection.getInputStream();
        StreamUtils.copy(stream, buffer);
      } finally {
        // Runs even when reading fails; the IOException then reaches the outer catch and the
        // method returns null.
        StreamUtils.closeQuietly(stream);
        connection.disconnect();
      }
      byte[] bytes = buffer.toByteArray();
      StreamUtils.closeQuietly(buffer);
      if (bytes != null) {
        parseResults(results, size, bytes);
      }
    } catch (IOException ignore) {
      results = null;
    } catch (QueryLimitException ignore) {
      results = null;
    }
    return results;
  }

  /**
   * Request forward geocoding, assuming that the geocoder is not blocked.
   * If the request is blocked once, sleep two seconds and try again.
   * @return the results of the call, or null if an error occured.
   */
  private List<Address> fetchForward(String query, int size) {
    List<Address> results = new ArrayList<Address>();
    try {
      StringBuilder request = new StringBuilder(
          "https://maps.googleapis.com/maps/api/geocode/json?sensor=false");
      request.append("&language=").append(Locale.getDefault().getLanguage());
      // The free-text query is URL-encoded as UTF-8 so spaces and non-ASCII letters survive in the
      // query string.
      request.append("&address=").append(URLEncoder.encode(query, "UTF-8"));
      DebugLog.debug(getClass(), "forward geocoder request: " + request.toString());
      URL url = new URL(request.toString());
      HttpURLConnection connection = (HttpURLConnection)url.openConnection();
      connection.setConnectTimeout(NetworkUtils.getTimeout());
      InputStream stream = null;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      try {
        stream = connection.getInputStream();
        StreamUtils.copy(stream, buffer);
      } finally {
        StreamUtils.closeQuietly(stream);
        connection.disconnect();
      }
      byte[] bytes = buffer.toByteArray();
      StreamUtils.closeQuietly(buffer);
      if (bytes != null) {
        try {
          // parseResults throws before adding anything on an over-limit status, so the list is
          // still empty when the retry starts.
          parseResults(results, size, bytes);
        } catch (QueryLimitException e) {
          // retry after a short sleep
          try {
            Thread.sleep(2000);
          }
          catch (InterruptedException ie) {
            // An interrupted wait returns the still-empty list, which callers see as no results
            // rather than as an error.
            return results;
          }
          connection = (HttpURLConnection)url.openConnection();
          stream = null;
          buffer = new ByteArrayOutputStream();
          try {
            stream = connection.getInputStream();
            StreamUtils.copy(stream, buffer);
          } finally {
            StreamUtils.closeQuietly(stream);
            connection.disconnect();
          }
          bytes = buffer.toByteArray();
          StreamUtils.closeQuietly(buffer);
          if (bytes != null) {
            try {
              parseResults(results, size, bytes);
            } catch (QueryLimitException qe) {
              // A second over-limit answer blocks both search and reverse: 24*60*60*1000 =
              // 86,400,000 ms, one day from now.
              saveAllowUntil(context, System.currentTimeMillis() + 24 * 60 * 60 * 1000);
              results = null;
            }
          }
        }
      }
    } catch (IOException e) {
      results = null;
    }
    return results;
  }

  private static void saveAllowUntil(Context context, long time) {
    // The file name and key must match getAllowUntil, or the block would never be seen.
    SharedPreferences preferences = context.getSharedPreferences("Geocoder.GEOCODER", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong("Geocoder.KEY_ALLOW", time);
    editor.commit();
  }

  private void parseResults(List<Address> results, int size, byte[] bytes) throws QueryLimitException {
    try {
      // Only an OK status adds results, at most size of them: search passes 5 and reverse passes
      // 1, so a seven-result response gives 5 or 1 Addresses.
      String json = new String(bytes, "UTF-8");
      JSONObject jsonObject = new JSONObject(json);
      String status = jsonObject.getString("status");
      if (status.equals("OK")) {
        JSONArray array = jsonObject.getJSONArray("results");
        for (int i = 0; i < size && i < array.length(); i++) {
          Address address = new Address(Locale.getDefault());
          JSONObject result = array.getJSONObject(i);
          address.setFeatureName(result.getString("formatted_address"));
          JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
          address.setLatitude(location.getDouble("lat"));
          address.setLongitude(location.getDouble("lng"));
          results.add(address);
        }
      } else if (status.equals("OVER_QUERY_LIMIT")) {
        throw new QueryLimitException();
      }
    } catch (QueryLimitException e) {
      throw e;
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  private static boolean isBlocked(Context context) {
    long currentTime = System.currentTimeMillis();
    long allowTime = getAllowUntil(context);
    // With no stored value the default 0 lies in the past, so the geocoder is open; a stored block
    // lasts up to and including its millisecond.
    return currentTime <= allowTime;
  }

  private static long getAllowUntil(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("Geocoder.GEOCODER", Context.MODE_PRIVATE);
    long time = preferences.getLong("Geocoder.KEY_ALLOW", 0);
    return time;
  }

  /* ForwardGeocoder implementation */

  @Override
  public List<Address> search(String query) {
    if (isBlocked(context)) {
      return null;
    } else {
      return fetchForward(query, 5);
    }
  }

  /* ReverseGeocoder implementation */

  @Override
  public Address reverse(Location location) {
    if (!isBlocked(context)) {
      // Coordinates failing the range check send no request and give null.
      if (UtmCoordinate.isValidLatitude(location.getLatitude()) && UtmCoordinate.isValidLongitude(location.getLongitude())) {
        List<Address> addresses = fetchReverse(location.getLatitude(), location.getLongitude(), 1);
        if (addresses != null && addresses.size() > 0) {
          return addresses.get(0);
        }
      }
    }
    return null;
  }

}
