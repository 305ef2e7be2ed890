package de.mirorix.share;

/**
 * Notified when user selects a layout to generate a PDF file with
 */
public interface PdfLayoutSelectionListener {

    /**
     * Notifies listeners about a PDF layout selection.
     *
     * @param options Chosen layout options
     */
    void onPdfLayoutSelected(PdfLayoutOptions options);

}
