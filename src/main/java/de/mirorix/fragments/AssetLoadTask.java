/*
 * Background loader for an AssetWebFragment: doInBackground resolves the asset page through
 * AssetUtils.findAdditionalMedia, and onPostExecute puts the result into the fragment's WebView
 * or, when nothing was found, disables the home button.
 */
package de.mirorix.fragments;

import android.os.AsyncTask;

import de.mirorix.util.AssetUtils;

class AssetLoadTask extends AsyncTask {
    final AssetWebFragment fragment;
    final String assetPath;
    AssetLoadTask(AssetWebFragment assetWebFragment, String path) {
        fragment = assetWebFragment;
        assetPath = path;
    }
    protected String loadAssetHtml(String... strings) {
        String fullPath = strings[0];
        // Splits the path at its last slash; "help/faq.html" gives fileName "faq.html" and
        // pathOnly "help".
        String fileName = fullPath.substring(fullPath.lastIndexOf("/") + 1);
        String pathOnly = fullPath.replace("/" + fileName, "");
        return AssetUtils.findAdditionalMedia(fragment.getActivity(), pathOnly, fileName);
    }

    protected void showHtml(String html) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            if (html != null) {
                // The asset base URL lets relative links in the HTML resolve inside the assets
                // folder.
                fragment.getWebView().loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", assetPath);
            } else {
                fragment.setHomeButtonEnabled(false);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadAssetHtml((String[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        showHtml((String) o);
    }
}
