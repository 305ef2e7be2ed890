/*
 * Geocodes in both directions through the OpenStreetMap Nominatim service. Each request URL is
 * built from the default locale's language plus the query or coordinates, fetchBytes downloads the
 * body, and the JSON is turned into Address objects from display_name, lat and lon. Reverse
 * lookups parse one JSON object, while forward searches parse a JSON array limited to five
 * entries. Network and parsing failures are printed and swallowed, so reverse gives null and
 * search gives a list that may be empty but is never null.
 */
package de.mirorix.geocoding;

import android.location.Address;
import android.location.Location;

import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;
import de.mirorix.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NominatimGeocoder implements ForwardGeocoder, ReverseGeocoder {

  /**
   * Parses json response into an address
   */
  private Address parseAddress(JSONObject json) {
    // The Address is created before any field is read. An entry missing a field yields null
    // instead of a partly filled Address.
    Address address = null;
    try {
      address = new Address(Locale.getDefault());
      address.setFeatureName(json.getString("display_name"));
      // getDouble also accepts numeric strings, so lat and lon parse whether the JSON holds them
      // as numbers or as quoted text.
      address.setLatitude(json.getDouble("lat"));
      address.setLongitude(json.getDouble("lon"));
    } catch (JSONException e) {
      e.printStackTrace();
      address = null;
    }
    return address;
  }

  /**
   * Parses json response into a list
   * 
   * @param bs
   *          input response
   * @return a list with zero,one or more address objects
   */
  private List<Address> parseAddressList(byte[] bs) {
    List<Address> addresses = new ArrayList<Address>();
    // Null bytes from a failed download give an empty list.
    if (bs != null) {
      try {
        String json = new String(bs, "UTF-8");
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
          Address address = parseAddress(array.getJSONObject(i));
          // Entries that parseAddress rejects are skipped, so one incomplete entry does not drop
          // the others. A JSONException while reading the array keeps the entries added before it.
          if (address != null) {
            addresses.add(address);
          }
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return addresses;
  }

  private byte[] fetchBytes(StringBuilder builder) {
    // Stays null if any step fails, including an HTTP error status, for which getInputStream
    // throws an IOException.
    byte[] bs = null;
    HttpURLConnection connection = null;
    InputStream stream = null;
    try {
      connection = (HttpURLConnection) new URL(builder.toString()).openConnection();
      connection.setConnectTimeout(NetworkUtils.getTimeout());
      // Both connecting and reading are bounded by the same timeout.
      connection.setReadTimeout(NetworkUtils.getTimeout());
      
      stream = connection.getInputStream();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      StreamUtils.copy(stream, buffer);
      bs = buffer.toByteArray();
      StreamUtils.closeQuietly(buffer);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Either may still be null when the failure happened before it was opened.
      if (stream != null) {
        StreamUtils.closeQuietly(stream);
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return bs;
  }

  private Address parseSingleAddress(byte[] bs) {
    Address address = null;
    if (bs != null) {
      try {
        String json = new String(bs, "UTF-8");
        // The reverse response is a single object; one without display_name, lat or lon yields
        // null through parseAddress.
        address = parseAddress(new JSONObject(json));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return address;
  }

  /* ReverseGeocoder implementation */

  @Override
  public Address reverse(Location location) {

    StringBuilder request = new StringBuilder("https://nominatim.openstreetmap.org/reverse?");
    request.append("format=json")
    .append("&accept-language=").append(Locale.getDefault().getLanguage())
    .append("&lat=").append(location.getLatitude())
    .append("&lon=").append(location.getLongitude())
    .append("&zoom=17")
    .append("&addressdetails=1")
    .append("&email=info@app.example");
    
    DebugLog.debug(getClass(), "reverse geocoder request: " + request.toString());

    // Null from the download, from parsing or from a missing field all end up as a null result.
    return parseSingleAddress(fetchBytes(request));
  }

  /* ForwardGeocoder implementation */

  @Override
  public List<Address> search(String query) {
    List<Address> addresses = new ArrayList<Address>();
    try {
      StringBuilder request = new StringBuilder("https://nominatim.openstreetmap.org/search?");
      request.append("q=").append(URLEncoder.encode(query, "UTF-8"))
      .append("&format=json")
      .append("&accept-language=").append(Locale.getDefault().getLanguage())
      .append("&addressdetails=1")
      .append("&email=info@app.example")
      .append("&limit=5");
      
      DebugLog.debug(getClass(), "forward geocoder request: " + request.toString());
      
      byte[] bs = fetchBytes(request);
      // A failed download or parse adds nothing, leaving the fresh list empty.
      addresses.addAll(parseAddressList(bs));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return addresses;
  }

}
