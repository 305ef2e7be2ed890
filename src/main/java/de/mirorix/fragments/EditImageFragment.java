/*
 * Edit form for one image's title, author, source and "use as primary" flag. onCreateView fills
 * the views from the "image", "imageisprimary" and "imageIndex" arguments and wires the save
 * button to SaveImageClickListener. That listener reads the results back through buildImage,
 * isPrimary and imageIndex. Because those rely on the views and image set in onCreateView, they
 * must not be called before the view exists.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Image;
import de.mirorix.framework.InflatedView;
import de.mirorix.images.ImageHelper;

public class EditImageFragment extends Fragment {
    private EditText titleEdit;
    private EditText authorEdit;
    private EditText sourceEdit;
    private Switch primarySwitch;
    /**
     * Package-private so SaveImageClickListener can return it. It is copied from the arguments and
     * sent back unchanged, letting the caller tell which image was edited.
     */
    int imageIndex;
    private Image image;

    /**
     * Writes the current field texts into the image object held by this fragment and returns that
     * same object, not a new one.
     */
    public Image buildImage() {
        this.image.setTitle(this.titleEdit.getText().toString());
        this.image.setAuthor(this.authorEdit.getText().toString());
        this.image.setSource(this.sourceEdit.getText().toString());

        return this.image;
    }

    public boolean isPrimary() {
        return this.primarySwitch.isChecked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InflatedView inflatedView = InflatedView.inflateWithInflater(R.layout.fragment_edit_image, inflater, container);

        ImageView imageImageView = (ImageView) inflatedView.findView(R.id.edit_image_image);
        this.titleEdit = inflatedView.findEditText(R.id.edit_image_title_edit);
        this.authorEdit = inflatedView.findEditText(R.id.edit_image_author_edit);
        this.sourceEdit = inflatedView.findEditText(R.id.edit_image_source_edit);
        this.primarySwitch = (Switch) inflatedView.findView(R.id.edit_image_use_as_primary_switch);

        // getArguments() must be non-null and carry an "image" parcelable; otherwise the calls
        // below throw a NullPointerException.
        this.image = getArguments().getParcelable("image");

        ImageHelper.displayThumbnail(getActivity(), this.image, imageImageView);
        this.titleEdit.setText(this.image.getTitle());
        // Puts the cursor after the existing title so typing appends to it.
        this.titleEdit.setSelection(this.titleEdit.getText().length());
        this.authorEdit.setText(this.image.getAuthor());
        this.sourceEdit.setText(this.image.getSource());
        this.primarySwitch.setChecked(getArguments().getBoolean("imageisprimary"));
        this.imageIndex = getArguments().getInt("imageIndex");

        Button saveToFlickrButton = (Button) inflatedView.findView(R.id.edit_image_save_button);
        saveToFlickrButton.setOnClickListener(new SaveImageClickListener(this));

        return inflatedView.getView();
    }

}
