package de.mirorix.share;

import de.mirorix.fragments.GeneralTermsListener;

public interface PdfGeneralTermsListener extends GeneralTermsListener {

    /**
     * Called when the user wants to read the general terms.
     */
    public void clearRoute();

    /**
     * Called by the cancel button of PdfGeneralTermsFragment while it is attached.
     */
    public void cancelGeneralTerms();
}
