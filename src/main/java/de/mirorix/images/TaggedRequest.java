package de.mirorix.images;

/**
 * Overrides URL building so that the request resolves to its tag.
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
     * Returns the tag unchanged, so it must already be a complete image URI.
     */
    public String buildUrl() {
        return tag;
    }
}
