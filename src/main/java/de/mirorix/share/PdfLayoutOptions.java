package de.mirorix.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tracks user selected options for the generated PDF.
 */
public class PdfLayoutOptions implements Parcelable {

    /**
     * Required by Parcelable to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PdfLayoutOptions> CREATOR = new PdfLayoutOptionsCreator();

    private ShareTarget layout;
    private boolean includeImages;
    private MapScale scale;


    /**
     * The read order must mirror writeToParcel: image byte, scale name, layout name. An unknown
     * enum name makes valueOf throw.
     */
    PdfLayoutOptions(final Parcel in) {
        includeImages = in.readByte() != 0;
        scale = MapScale.valueOf(in.readString());
        layout = ShareTarget.valueOf(in.readString());
    }

    /**
     * Creates new layout options with a selected share target
     *
     * @param layout Share target from target screen
     */
    public PdfLayoutOptions(final ShareTarget layout) {
        // Until the setters are called, scale is null and includeImages is false. writeToParcel
        // and the fullscreen scale code need a scale.
        this.layout = layout;
    }

    /**
     * Retrieves a matching file kind identifier for the API
     *
     * @return API specific file kind identifier
     */
    public String getFileKind() {
        final String fileKind;
        // layout must not be null, because switching on a null enum throws.
        switch (layout) {
            case FOLDED_MAP:
                fileKind = "pocketTour";
                break;
            default:
                fileKind = "tour";
                break;
        }
        return fileKind;
    }

    /**
     * Retrieves a matching scale map code for the API, mainly for the fullscreen setting
     *
     * @param tourLength Tour length
     * @return API specific map scale Code
     */
    public String getScaleCode(final int tourLength) {
        final String scaleCode;
        switch (layout) {
            // Only the fullscreen layout uses the scale the user chose. All other layouts derive
            // the scale from the tour length.
            case FULLSCREEN_MAP:
                scaleCode = scale.getLookupKey();
                break;
            default:
                scaleCode = MapScale.fromExtent(tourLength).getLookupKey();
                break;
        }
        return scaleCode;
    }

    /**
     * Sets map scale
     *
     * @param scale Map scale
     */
    public void setScale(final MapScale scale) {
        this.scale = scale;
    }

    /**
     * Marks included images
     *
     * @param includeImages True when images are included
     */
    public void setIncludeImages(final boolean includeImages) {
        this.includeImages = includeImages;
    }

    /**
     * Provides a section list to retrieve content from the PDF API
     *
     * @return Comma separated list of sections
     */
    public String getSectionList() {
        final String sectionList;
        switch (layout) {
            case FULLSCREEN_MAP:
                sectionList = "mapDetail";
                break;
            case FOLDED_MAP:
                sectionList = "pocket,foldingInstruction";
                break;
            case COMPLETE_TOUR:
                String sections = "hardfacts,map,mapDetail,detail,comments,pois";
                // Images only affect COMPLETE_TOUR. With images the list is
                // "hardfacts,map,mapDetail,detail,comments,pois,pics,legend".
                if (includeImages) {
                    sections += ",pics,legend";
                }
                sectionList = sections;
                break;
            case TOUR_MAP:
                sectionList = "hardfacts,map";
                break;
            default:
                // Reached only for a target not listed above.
                sectionList = null;
                break;
        }
        return sectionList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Stored as one byte and read back as true for any value other than 0.
        parcel.writeByte((byte) (includeImages ? 1 : 0));

        parcel.writeString(scale.name());
        parcel.writeString(layout.name());
    }
}
