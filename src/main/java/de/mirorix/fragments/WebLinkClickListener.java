/*
 * Click handler for the source link that opens WebViewActivity with the decoded URL. The region's
 * source name is passed as the page header.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.view.View;

import de.mirorix.activities.WebViewActivity;
import de.mirorix.objects.AvalancheReport.AvalancheRegion;

class WebLinkClickListener implements View.OnClickListener {
    final AvalancheRegion region;
    final String url;
    final AvalancheWarningFragment fragment;

    WebLinkClickListener(AvalancheWarningFragment fragment, AvalancheRegion region, String url) {
        this.fragment = fragment;
        this.region = region;
        this.url = url;
    }

    @Override
    public void onClick(View v) {        
        Intent intent = new Intent(fragment.getContext(), WebViewActivity.class);
        intent.putExtra("headerText", region.getSourceName());
        intent.putExtra("url", url);
        fragment.startActivity(intent);
    }
}
