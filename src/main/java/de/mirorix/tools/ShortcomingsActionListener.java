package de.mirorix.tools;

import de.mirorix.bundles.Image;

import java.util.ArrayList;

/**
 * The sign error report screen ({@link ShortcomingsDetectiveActivity}) as seen by its pages.
 */
interface ShortcomingsActionListener {

    /** sends the report with the user's text and photos */
    void sendReport(String message, ArrayList<Image> photos);

    /** leaves the intro for the report form */
    void onBack();
}
