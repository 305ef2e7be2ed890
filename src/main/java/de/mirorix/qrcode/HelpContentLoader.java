/*
 * Supplies the scanner help page that QRCodeHelpActivity loads into its WebView: the template file
 * name, and through fillTemplate a localized string for each placeholder in that template.
 */
package de.mirorix.qrcode;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.conditions.HtmlPage;

class HelpContentLoader extends HtmlPage<String> {

    final QRCodeHelpActivity activity;

    protected HelpContentLoader(QRCodeHelpActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected String getTemplateName() {
        return "scannerIntroTemplate.html";
    }

    @Override
    protected void fillTemplate(template.engine.html.HtmlTemplate template, String data) {
        // Each first argument must match a placeholder name in scannerIntroTemplate.html, not the
        // resource name. The distance hint, for instance, uses a key that differs from its
        // resource, so renaming a resource leaves the key unchanged.
        template.assign("Hinweise", getString(R.string.Hinweise));
        template.assign("Bitte_folgende_Hinweise_beachten", getString(R.string.Bitte_folgende_Hinweise_beachten_));
        template.assign("Licht_sollte_ausreichend_sein", getString(R.string.Licht_sollte_ausreichend_sein));
        template.assign("5_15_cm_Abstand_zum_QR_Code", getString(R.string.Abstand_zum_QR_Code));
        template.assign("Stillhalten", getString(R.string.Stillhalten));
        template.assign("Warten_bis_der_Code_gescannt_wird", getString(R.string.Warten_bis_der_Code_gescannt_wird));
    }

}
