/*
 * Edits a single image passed in through the intent. It hosts EditImageFragment with a copy of the
 * image, so the received image stays as the baseline for comparison. Back and home compare the
 * fragment's current image and primary flag with that baseline and ask before discarding changes.
 * Remove asks for confirmation under dialog code 1 and returns a delete result that carries the
 * image index. The baseline image and flag are saved and restored across recreation.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Image;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.fragments.EditImageFragment;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.DialogAction;
import de.mirorix.ui.SingleFragmentActivity;

public class EditImageActivity extends SingleFragmentActivity {

    /**
     * The baseline image as received. It is never passed to the fragment itself.
     */
    private Image image;
    private boolean              imagePrimary;

    /**
     * The fragment's edited image is used only while the fragment is resumed. Otherwise the
     * baseline is returned, so no change is detected.
     */
    private Image currentImage() {
        EditImageFragment invocation = findFragmentByClass(EditImageFragment.class);
        return invocation != null && invocation.isResumed() ? invocation.buildImage() : image;
    }

    private boolean isCurrentPrimary() {
        EditImageFragment fragment = findFragmentByClass(EditImageFragment.class);
        return fragment != null && fragment.isResumed() ? fragment.isPrimary() : imagePrimary;
    }

    private void confirmDiscard() {
        showYesNoDialog(R.string.Eingabe_abbrechen, R.string.Sollen_die_eingegebenen_Daten_wirklich_verworfen_werden_);
    }

    private void confirmDelete() {
        showCustomDialog(1, AlertDialogFragment.builder().setMessageId(R.string.Soll_dieses_Bild_entfernt_werden_).setPositiveButtonId(R.string.Ja)
                .setNegativeButtonId(R.string.Nein));
    }

    /**
     * Returns "deleteimage" together with the caller's imageIndex, which is -1 when none was
     * given, and then closes.
     */
    private void deleteImage() {
        Intent result = new Intent();
        result.putExtra("deleteimage", true);
        result.putExtra("imageIndex", getIntent().getIntExtra("imageIndex", -1));

        ActivityResults.setOkResultWithDataIfCalled(this, result);
        finish();
    }

    @Override
    public boolean onDialogAction(int requestCode, DialogAction action, Intent payload) {
        switch (requestCode) {
            case 1:
                if (action == DialogAction.POSITIVE) {
                    deleteImage();
                }

                return true;

            default:
                return super.onDialogAction(requestCode, action, payload);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts only to the key release, and only when no fragment is on the back stack. In other
        // cases back pops the stack as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // A change to either the image or the primary flag asks before leaving.
            if (currentImage().isDifferentFrom(image) || isCurrentPrimary() != imagePrimary) {
                confirmDiscard();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Bild_bearbeiten);

        // On recreation only the baseline is restored. The fragment is not created again here.
        if (savedInstanceState != null) {
            image = (Image) savedInstanceState.getParcelable("image");
            imagePrimary = savedInstanceState.getBoolean("imageisprimary");
        } else {
            image = (Image) getIntent().<Image> getParcelableExtra("image");
            imagePrimary = getIntent().getBooleanExtra("imageisprimary", false);

            Bundle extras = new Bundle();
            // The fragment receives a copy so that its edits do not touch the baseline.
            extras.putParcelable("image", new Image(image));
            extras.putBoolean("imageisprimary", imagePrimary);
            extras.putInt("imageIndex", getIntent().getIntExtra("imageIndex", -1));

            EditImageFragment fragment = new EditImageFragment();
            fragment.setArguments(extras);

            replaceFragment(fragment);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remove_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Home with unsaved changes asks first. Remove always asks. Every other item goes to
        // super.
        if (isHomeItem(item)) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (currentImage().isDifferentFrom(image) || isCurrentPrimary() != imagePrimary) {
                    confirmDiscard();
                    return true;
                }
            }
        } else if (item.getItemId() == R.id.item_remove) {
            confirmDelete();
            return handled;
        }

        handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("image", image);
        outState.putBoolean("imageisprimary", imagePrimary);

        super.onSaveInstanceState(outState);
    }
}
