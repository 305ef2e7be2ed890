/*
 * Retained fragment that reads a tour's id, title and length from its arguments and turns a chosen
 * PDF layout into a DownloadManager request. createDownloadRequest builds the generation URL from
 * the layout options, the tour fields and the app settings. It adds headers and names the target
 * file in the public Downloads folder. It depends on onCreate having filled the fields first.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.ServerUrls;
import de.mirorix.application.MyApplication;
import de.mirorix.util.DebugLog;

public class PdfDownloadFragment extends Fragment {
    private String tourId;
    private String tourTitle;
    private int tourLength;
    private AppConfig appSettings;

    /**
     * Always joins with "&", so the base URL must already carry a query. The value is appended
     * without URL encoding.
     */
    private String appendParam(String url, String key, String value) {
        return url + "&" + key + "=" + value;
    }

    private String buildFileName(PdfLayoutOptions layoutOptions) {
        // Removes punctuation and quotes, turns spaces into hyphens, then collapses hyphen runs.
        // For example, "Lake - North" becomes "Lake---North" and then "Lake-North".
        String file = tourTitle.replace(":", "").replace(",", "").replace(".",  "").replace("\"", "").replace("'", "")
                .replace(" ", "-").replace("---", "-").replace("--", "-");
        String kind = layoutOptions.getFileKind();
        String language = appSettings.resolveLanguage();
        return file + "-" + kind + "-" + language + ".pdf";
    }

    private String buildUrl(PdfLayoutOptions layoutOptions) {
        String url = ServerUrls.getPdfServiceUrl() + "generatePdf?requestType=result";
        // add url parameters
        url = appendParam(url, "scale", layoutOptions.getScaleCode(tourLength));
        url = appendParam(url, "ids", tourId);
        url = appendParam(url, "layout", layoutOptions.getFileKind());
        url = appendParam(url, "maptype", "summer");
        url = appendParam(url, "workplace", appSettings.getProjectId());
        url = appendParam(url, "blocks", layoutOptions.getSectionList());
        url = appendParam(url, "language", appSettings.resolveLanguage());
        url = appendParam(url, "fallback", appSettings.isUseLanguageFallback() ? "true" : "false");
        DebugLog.info(getClass(), "Loading PDF: " + url);
        return url;
    }

    public DownloadManager.Request createDownloadRequest(PdfLayoutOptions layoutOptions) {
        String url = buildUrl(layoutOptions);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("Content-Type", "application/pdf");
        request.addRequestHeader("Accept", "application/pdf");
        request.addRequestHeader("User-Agent", ApiCache.getInstance(MyApplication.getAppContext()).getAppKey());
        // Authorization is sent only when a testing server with its access (host/user/password)
        // is configured and a basic auth header can be built.
        if (AppConfig2.getTestingServer() != null) {
            String token = MyApplication.getBasicAuthHeader();
            if (token != null) {
                request.addRequestHeader("Authorization", token);
            }
        }
        request.setDescription(MyApplication.getResourceString(R.string.app_name));
        // Saves to the shared Downloads directory under a name of the form
        // title-kind-language.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, buildFileName(layoutOptions));
        return request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the tour fields across configuration changes, and onCreate
        // is not called again for the same instance.
        setRetainInstance(true);
        // Arguments are required, because args is dereferenced directly and the title later feeds
        // the file name.
        Bundle args = getArguments();
        tourId = args.getString("TOURID");
        tourTitle = args.getString("TOURTITLE");
        tourLength = args.getInt("TOURLENGTH");
        appSettings = AppConfig2.getSessionProvider();
    }
}
