/*
 * Static helpers that read or strip the query part of app URLs and reduce a menu URL to the list
 * inside its brackets.
 */
package de.mirorix.navigation;

import android.net.Uri;

import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;
import de.mirorix.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UriParams {

	public static String[] getSourceIds(String uri){
		return parseIdsParam(uri, "source_ids");
	}

	private static String[] parseIdsParam(String uri, String parameter) {
		if (uri.contains("?")) {
    		Uri u = Uri.parse(uri);
    		DebugLog.error(UriParams.class, "parsed Uri: " + u.toString());
    		String idsParam = u.getQueryParameter(parameter);
    		if (idsParam != null) {
    			DebugLog.error(UriParams.class, idsParam);
    			String[] parts = idsParam.split(",");
    			if (parts.length > 0) {
					DebugLog.error(UriParams.class, " " + parts.length);
    				return parts;
    			}
    		}
    	}
		return null;
	}

    public static String[] getRegionIds(String uri){
    	return parseIdsParam(uri, "region_ids");
    }

    /**
     * Returns the decoded query with a leading "?", or null if there is none.
     */
    public static String getQuery(String uri){
    	if (uri.contains("?")) {
    		Uri u = Uri.parse(uri);
    		String q = u.getQuery();
    		if(q != null)
    			return "?"+q;
    	}
    	return null;
    }

    public static String stripQuery(String uri){

    	String query = uri.contains("?") ? Uri.parse(uri).getEncodedQuery() : null;
    	if(query != null)
    		return uri.replace("?" + query, "");

    	return uri;
    }

	public static String normalizeMenuUrl(String uri) {
		// If UTF-8 is unsupported, the URI is processed undecoded.
		try {
			uri = URLDecoder.decode(uri, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		uri = uri.replace("menu://toptips", "");
		AppConfig appConfig = AppConfig2.getSessionProvider();
		uri = uri.replace(
				appConfig.getUriScheme().concat("://categories/toptips"), "");
		uri = uri.replace(
				appConfig.getUriScheme().concat("://categories/toptipps"), "");

		if (!appConfig.getUriScheme().equals(appConfig.getSecondUriScheme())) {
			uri = uri
					.replace(
							appConfig.getSecondUriScheme().concat(
									"://categories/toptips"), "").replace(
							appConfig.getSecondUriScheme().concat(
									"://categories/toptipps"), "");
		}

		if (uri.length() > 0 && uri.contains("[") && uri.contains("]")) {
			return uri.substring(1, uri.length() - 1);
		} else {
			return null;
		}
	}
}
