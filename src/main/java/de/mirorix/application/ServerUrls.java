/*
 * Builds server URLs from one host and scheme. The host is fixed unless AppConfig2 reports a
 * testing server. In that case the part of the testing entry before the first slash becomes the
 * host, and image and icon URLs switch to testing hosts. getScheme always returns https.
 */
package de.mirorix.application;

import android.os.Build;

public class ServerUrls {

    public static String getProjectApiUrl() {
        return getApiBaseUrl() + "project/";
    }

    public static String getGpxDownloadUrl(String id) {
        // On API level 17 the GPX download, like the PDF service, is built with plain http; other
        // levels use getScheme.
        return Build.VERSION.SDK_INT == 17
                ? String.format("http://www.trailportal.example/download.tour.gpx?i=%s&exportWaypoints=true", id)
                : String.format("%s://www.trailportal.example/download.tour.gpx?i=%s&exportWaypoints=true", getScheme(), id);
    }

    public static String getRegionApiUrl() {
        return getApiBaseUrl() + "region/";
    }

    // Base urls
    public static String getApiBaseUrl() {
        return getScheme() + "://" + getHost() + "/api/";
    }

    public static String getHttpsApiBaseUrl() {
        return getDefaultScheme() + "://" + getHost() + "/api/";
    }

    public static String getPdfServiceUrl() {
        return Build.VERSION.SDK_INT == 17
                ? "http://" + getHost() + "/itextpdf2/"
                : getScheme() + "://" + getHost() + "/itextpdf2/";
    }

    public static String getImageBaseUrl() {
        return AppConfig2.getTestingServer() == null ? getScheme() + "://img.trailstatic.example/img/" : getScheme() + "://imgtesting.trailstatic.example/img/";
    }

    public static String getIconBaseUrl() {
        return AppConfig2.getTestingServer() == null ? getScheme() + "://res.trailstatic.example/icons/" : getScheme() + "://restesting.trailstatic.example/icons/";
    }

    public static String getHost() {
        // For a testing entry such as host/path only the part before the first slash is used.
        return AppConfig2.getTestingServer() == null ? "www.trailportal.example" : AppConfig2.getTestingServer().split("/")[0];
    }

    public static String getScheme() {
        return getDefaultScheme();
    }

    private static String getDefaultScheme() {
        return "https";
    }
}
