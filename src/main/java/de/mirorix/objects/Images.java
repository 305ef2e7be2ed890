package de.mirorix.objects;

import de.mirorix.application.Services;
import de.mirorix.framework.OAModel;
import de.mirorix.util.TextHelper;

import java.util.ArrayList;

/**
 * Container object to get access on image items of OOI object
 *
 */
@OAModel
public class Images {

  /**
   * The list is final and initialised here, so it is never null and the null checks below always
   * take the non-null branch.
   */
  private final ArrayList<Image> image = new ArrayList<>();

  /**
   * Adds an image object to current instance
   *
   * @param img image to add
   */
  public void add(Image img) {
    image.add(img);
  }

  /**
   * Adds a list of images to instance
   *
   * @param images list of elements to add
   */
  public void addAll(ArrayList<Image> images) {
    // A null argument makes ArrayList.addAll throw a NullPointerException.
    image.addAll(images);
  }

  public ArrayList<Image> getGalleryImages() {
    ArrayList<Image> galleryImages = new ArrayList<>();

    if (hasImages()) {
      for (Image item : image) {
        // Images without an id are left out of the gallery even when their gallery flag is set.
        if (item.getId() != null && item.isGalleryImage()) {
          galleryImages.add(item);
        }
      }
    }

    return galleryImages;
  }

  public ArrayList<Image> getImages() {
    // When present, the backing list itself is returned, so caller changes affect this instance.
    return image != null ? image : new ArrayList<Image>();
  }

  public boolean hasImages() {
    return image != null && !image.isEmpty();
  }

  @OAModel
  public static class Image {

    private String id;
    private String title;

    /**
     * Flag to determine if image is part of image gallery.
     */
    private boolean gallery;
    private Meta meta;

    /**
     * Coordinates of went gpx point
     */
    private String geometry;
    private double altitude;

    public Image(final GPXImage image) {
      id = image.getId();
      title = image.getTitle();
      // GPX images always join the gallery. Author and source come from the splash preferences,
      // not from the GPX image.
      gallery = true;
      geometry = image.getGeometry();
      // Integer.MAX_VALUE marks a GPX image without altitude; it stays 0 here, so hasAltitude is false.
      altitude = image.getAltitude() != Integer.MAX_VALUE ? image.getAltitude() : 0;

      Meta meta = new Meta();
      meta.setAuthorName(Services.getCommunityPreferences().getFullName());
      meta.setSourceName(Services.getCommunityPreferences().getSourceName());
      this.meta = meta;

    }

    public Image(final de.mirorix.bundles.Image image) {
      // Falls back to the URI string when the image has no id. Geometry and altitude stay unset,
      // so altitude is 0 and hasAltitude is false.
      id = (image.hasId()) ? image.getId() : image.getUriString();
      title = image.getTitle();
      gallery = true;

      Meta meta = new Meta();
      meta.setAuthorName(image.getAuthor());
      meta.setSourceName(image.getSource());
      this.meta = meta;
    }

    /**
     * Gets altitude
     *
     * @return altitude
     */
    public double getAltitude() {
      return this.altitude;
    }

    /**
     * Gets related image author name
     */
    public String getAuthorName() {
      return (meta != null) ? meta.getAuthor() : null;
    }

    /**
     * Gets image description, containing title, source and author
     *
     * @return description (title of image + (source, author)), for example: "Lake (Source, Author)"
     */
    public String getDescription() {
      // Example: title "Lake", source "Src", author "Ann" give "Lake (Src, Ann)". With no title
      // the result is "(Src, Ann)". With neither source nor author, the title alone is returned,
      // possibly null.
      String description = getTitle();
      final Meta meta = getMeta();
      String authorSource = new String();
      if (meta != null) {
        String source = meta.getSourceName();
        if (source != null) {
          authorSource += source;
        }
      }

      if (meta != null && meta.getAuthor() != null) {
        // The comma is added only when a source is already present.
        authorSource += (authorSource.length() == 0) ? meta.getAuthor() : ", " + meta.getAuthor();
      }

      if (authorSource.length() > 0) {
        authorSource = "(" + authorSource + ")";
        description = (description != null) ? description + " " + authorSource : authorSource;
      }

      return description;
    }

    /**
     * The geometry of the went gpx point
     *
     * @return geometry
     */
    public String getGeometry() {
      return geometry;
    }

    public String getId() {
      return id;
    }

    public Meta getMeta() {
      return meta;
    }

    /**
     * Gets image source name
     */
    public String getSourceName() {
      return (meta != null) ? meta.getSourceName() : null;
    }

    public String getTitle() {
      return title;
    }

    /**
     * Checks if altitude is available
     *
     * @return true if altitude is available
     */
    public boolean hasAltitude() {
      // Altitudes of 0 or below count as unavailable.
      return this.altitude > 0;
    }

    /**
     * Check's if image has geometry
     *
     * @return true if a geometry of the gpx image location is set
     */
    public boolean hasGeometry() {
      return TextHelper.isNotBlank(geometry);
    }

    /**
     * Flag to determine that image belongs to all images gallery.
     *
     * @return true if image is a gallery image
     */
    public boolean isGalleryImage() {
      return gallery;
    }
  }
}
