/*
 * Queries the web API's geocode/poi endpoint for the current project with the URL-encoded search
 * text. The request asks for at most five hits with fallback enabled. The parsed GeocoderResults
 * are turned into addresses. The method returns null when parsing yields nothing or encoding
 * fails, and CompositeGeocoder turns that into an empty list.
 */
package de.mirorix.geocoding;

import android.content.Context;
import android.location.Address;

import de.mirorix.api.ApiCache;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PoiGeocoder implements ForwardGeocoder {

	private ApiCache apiClient;
	private AppConfig appSettings;

	public PoiGeocoder(final Context context) {
		apiClient = ApiCache.getInstance(context);
		appSettings = AppConfig2.getSessionProvider();
	}

	@Override
	public List<Address> search(String input) {
		try {
			StringBuilder queryString = new StringBuilder("geocode/poi?");
			queryString.append("project=").append(appSettings.getProjectId());
			// URL encoding turns spaces into "+" and escapes "&", so the input stays inside the q
			// parameter.
			queryString.append("&q=" + URLEncoder.encode(input, "UTF-8"));
			queryString.append("&limit=5");
			queryString.append("&fallback=true");
			queryString.append("&key=" + appSettings.getApiKey());
			InputStream is = apiClient.getFromWebBase(queryString.toString());

			final GeocoderResults results = apiClient.parseStream(is, GeocoderResults.class);
			if (results != null) {
				return results.getAddresses();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

}
