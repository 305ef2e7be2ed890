/*
 * A comment from the API, shown like a tour or POI. It carries a rating, a text, images, metadata
 * and the id of the object it refers to. The getters fall back to "" or null when parts are
 * absent, and the description doubles as the title.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * comment bzw poi des apis
 */
@OAModel
public class Comment extends RelatedTourOrPoi {

    private int assessment;
    private String description;
    private Images images;
    private Meta meta;
    private String relatedData;

    public int getAssessment() {
	return assessment;
    }

    /**
     * Returns "" instead of null when meta or the author is missing.
     */
    public String getAuthorName() {
	return (meta != null && meta.getAuthor() != null ? meta.getAuthor()
		: "");
    }

    @Override
    public Comment getComment() {
	return this;
    }

    public String getDateOfCreation() {
	return (meta != null && meta.getDate() != null ? meta.getDate()
		.getCreated() : null);
    }

    public String getDescription() {
	return (this.description != null ? this.description : "");
    }

    public ArrayList<Images.Image> getGalleryImages() {
	return (images != null ? images.getGalleryImages() : null);
    }

    @Override
    public String getImageId() {
	// Uses the first gallery image, or null when there is none.
	return (hasGalleryImages() ? getGalleryImages().get(0).getId() : null);
    }

    public String getRelatedObjectId() {
	return this.relatedData;
    }

    @Override
    public String getTitle() {
	return getDescription();
    }

    @Override
    public OoiType getType() {
	return OoiType.COMMENT;
    }

    public boolean hasGalleryImages() {
	return (images != null && images.getGalleryImages() != null && images
		.getGalleryImages().size() > 0);
    }

    @Override
    public boolean hasTitle() {
	// Null or empty text counts as no title. DetailListObjectContainer.add and addAll skip
	// elements without a title.
	return (description != null && !description.equals(""));
    }

}
