package de.mirorix.images;

/**
 * An image request tagged with the id of the page element it fills.
 */
public class TaggedRequest extends ImageUrlBuilder {
    private String tag;

    public TaggedRequest(ImageType type, String areaId, String tag) {
        super(type, areaId);
        this.tag = tag;


    }

    public TaggedRequest(String areaId, String tag) {
        super(areaId);
        this.tag = tag;
    }

    /**
     * Returns the tag unchanged: the id of the page element the image goes into (see
     * WebViewImageLoader). getUrl still builds the image url from the type and identifier.
     */
    public String buildUrl() {
        return tag;
    }
}
