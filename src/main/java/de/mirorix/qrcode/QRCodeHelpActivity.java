package de.mirorix.qrcode;

import android.os.Bundle;
import android.webkit.WebView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.conditions.HtmlPage;
import de.mirorix.ui.SingleFragmentActivity;

public class QRCodeHelpActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.qrcode_help);

        setToolbarTitle(R.string.qrcode_help_title);

        final WebView webView = (WebView) findViewById(R.id.qrcodeHelpWebView);
        // The help template takes no data, which is why load is called with null.
        HtmlPage<String> htmlPage = new HelpContentLoader(this, this);
        htmlPage.load(null, webView);

        // Tapping anywhere on the help page asks for camera permission. The scanner opens only if
        // permission is granted. A WebView consumes its touches without a click, so the tap is also
        // taken from the touch events.
        QRCodeHelpClickListener helpClickListener = new QRCodeHelpClickListener(this);
        webView.setOnClickListener(helpClickListener);
        webView.setOnTouchListener(helpClickListener);
    }

}
