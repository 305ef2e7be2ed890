/*
 * Holds an ordered list of Image objects and the index of the selected one, with -1 meaning none.
 * Mutators that add, replace or remove images call selectLastIfInvalid, so whenever the selection
 * is invalid afterwards the last image becomes selected. The list is parcelled as the index
 * followed by the images.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.util.TextHelper;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Images;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: ImageList
 *
 */
public class ImageList implements Parcelable {

    private final ArrayList<Image> images;
    private int selectedIndex;

    public static final Parcelable.Creator<ImageList> CREATOR = new ImageListCreator();

    /**
     * Reads the index first and then the list, matching writeToParcel. The class loader lets
     * readList rebuild the Image entries.
     */
    ImageList(Parcel source) {
        this.selectedIndex = source.readInt();
        images = new ArrayList<Image>();
        source.readList(this.images, this.getClass().getClassLoader());
    }

    /**
     * Shallow copy: the list is new, but it holds the same Image objects.
     */
    public ImageList(ImageList src) {
        this.selectedIndex = src.selectedIndex;
        images = new ArrayList<Image>(src.images);
    }

    /**
     * Null entries are skipped, so the index refers to the filtered list. If several images match
     * the tour's image id, the last match is selected.
     */
    public ImageList(DetailedTourOrPoi tourOrPoi) {
        this();
        if (tourOrPoi.hasImages()) {
            for (Images.Image elem : tourOrPoi.getImages()) {
                if (elem != null) {
                    Image curImage = new Image(elem);
                    images.add(curImage);
                    if (TextHelper.sameText(elem.getId(), tourOrPoi.getImageId())) {
                        selectedIndex = images.size() - 1;
                    }
                }
            }
        }
    }

    public ImageList() {
        selectedIndex = -1;
        images = new ArrayList<Image>();
    }

    /**
     * For an empty list this sets -1, otherwise it selects the last index.
     */
    private void selectLastIfInvalid() {
        if (!this.hasSelectedImage()) {
            selectedIndex = this.images.size() - 1;
        }
    }

    public Image getImage(int index) {
        return this.images.get(index);
    }

    /**
     * Replaces the entry in place. An index outside the list throws from remove.
     */
    public void setImage(int index, Image image) {
        this.images.remove(index);
        this.images.add(index, image);
        selectLastIfInvalid();
    }

    public void addImage(Image image) {
        this.images.add(image);
        selectLastIfInvalid();
    }

    /**
     * If any removed image has the same content as the selected one, the selection is cleared.
     * Otherwise the selected object is looked up again after removal. For example, [A,B,C] with C
     * selected, removing A, leaves C at index 1. Removing C instead clears the selection, and then
     * B (index 1) is selected as the last image.
     */
    public void removeImages(List<Image> removed) {
        Image selectedImage = this.getSelectedImage();
        if (selectedImage != null) {
            for (Image current : removed) {
                if (!selectedImage.isDifferentFrom(current)) {
                    this.setSelectedIndex(-1);
                    break;
                }
            }
        }
        this.images.removeAll(removed);
        if (selectedImage != null && this.selectedIndex > -1) {
            this.selectedIndex = this.images.indexOf(selectedImage);
        }
        this.selectLastIfInvalid();
    }

    public boolean hasSelectionOrImages() {
        return this.hasSelectedImage() || this.hasImages();
    }

    /**
     * Checks count and selected index first, then compares images pairwise by position, so the
     * same images in another order count as different.
     */
    public boolean isDifferentFrom(ImageList other) {
        boolean result = (this.getCount() != other.getCount())
                || (this.getSelectedIndex() != other.getSelectedIndex());
        if (!result) {
            int index = 0;
            while (index < this.getCount()) {
                if (getImage(index).isDifferentFrom(other.getImage(index))) {
                    return true;
                }
                ++index;
            }
        }
        return result;
    }

    /**
     * Values at or above the count become -1. Negative values are stored as given, and
     * hasSelectedImage treats them as no selection.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (this.selectedIndex >= this.getCount()) {
            this.selectedIndex = -1;
        }
    }

    public boolean hasSelectedImage() {
        return (this.hasImages()) && (selectedIndex > -1) && (selectedIndex < images.size());
    }

    public Image getSelectedImage() {
        return this.hasSelectedImage() ? this.images.get(selectedIndex) : null;
    }

    public boolean hasImages() {
        return this.getCount() > 0;
    }

    public int describeContents() { return 0; }

    public int getCount() {
        return images != null ? images.size() : 0;
    }

    public ArrayList<Image> getImages() {
        return this.images;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedIndex);
        dest.writeList(images);
    }
}
