package de.mirorix.community;

import android.content.Intent;
import android.view.View;

import de.mirorix.bundles.Image;
import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.framework.ItemSelectionIntents;
import de.mirorix.images.GalleryIntents;

/**
 * Dialog listener which takes care of follow-ups when the user chose to remove an image or to
 * attach a new one.
 */
class ImageChooserListener implements DialogActionListener {
    /**
     * The item indexes follow the order built in showImageChooser: 0 camera, 1 gallery, 2 remove.
     */
    final EditProfileFragment owner;
    /**
     * Drawable shown after removal; it is 0 for the background image.
     */
    final int placeholderResId;

    ImageChooserListener(EditProfileFragment owner, int resetResId) {
        this.owner = owner;
        this.placeholderResId = resetResId;
    }

    @Override
    public boolean onDialogAction(int actionId, DialogAction type, Intent data) {
        if(type == DialogAction.ITEM_SELECTED) {
            switch(ItemSelectionIntents.getSelectedIndex(data)) {
                case 0:
                    // Start dialog to take picture with camera.
                    GalleryIntents.showCameraChooserFor(owner);
                    break;
                case 2:
                    // Remove image from user profile.
                    if(owner.pendingImageView != null) {
                        owner.pendingImageView.setImageResource(placeholderResId);
                    }
                    if(owner.pendingImageOverlay != null) {
                        owner.pendingImageOverlay.setVisibility(View.VISIBLE);
                    }
                    if(owner.pendingImageView != null) {
                        ((Image)owner.pendingImageView.getTag()).markRemoved();
                    }
                    break;
                case 1:
                    // Pick image from gallery app.
                    Intent pickerIntent = GalleryIntents.createImagePickerIntent();
                    owner.startActivityForResult(pickerIntent, 771);
                    break;
                default:
                    break;
            }
        }
        // Returns true for every action type.
        return true;
    }
}
