/*
 * Builds the report form in code: an optional related title, a description field, a photo counter,
 * a gallery button and a send button. Picked images arrive in onActivityResult and go into the
 * photos list. That list and the typed text are written to the saved state, with photos kept as
 * Uris, and onCreateView restores both. Sending hands the current text and the photos list to the
 * hosting activity when it implements ShortcomingsActionListener.
 */
package de.mirorix.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.Image;
import de.mirorix.images.GalleryIntents;

import java.util.ArrayList;

/**
 * The sign error report form: the related object's title (argument "relatedObjectTitle"), the user's
 * description, photos picked from the gallery, and a button that sends the report.
 */
public class ShortcomingsMainFragment extends Fragment {

    /**
     * Request code that onActivityResult matches to tell gallery picks from other results, which
     * are passed to super.
     */
    private static final int PICK_PHOTO = 41;

    /**
     * Owned by the fragment, not the view, so it outlives a rebuilt view; only the Uri of each
     * image reaches the saved state.
     */
    private final ArrayList<Image> photos = new ArrayList<Image>();

    private EditText messageView;

    private TextView photosView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final float density = getResources().getDisplayMetrics().density;
        final int pad = (int) (16 * density);
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        final String related = getArguments() != null ? getArguments().getString("relatedObjectTitle") : null;
        if (related != null) {
            final TextView title = new TextView(getActivity());
            title.setText(related);
            title.setTextSize(18);
            layout.addView(title);
        }

        messageView = new EditText(getActivity());
        messageView.setHint(R.string.Beschreibung);
        messageView.setMinLines(4);
        // On restore the saved list replaces the current photos, cleared first so nothing is
        // doubled; a missing list leaves photos as they are. Images are rebuilt from the Uri
        // alone, with the other two constructor arguments null.
        if (savedInstanceState != null) {
            messageView.setText(savedInstanceState.getString("shortcomingsMessage"));
            final ArrayList<Uri> uris = savedInstanceState.getParcelableArrayList("shortcomingsPhotos");
            if (uris != null) {
                photos.clear();
                for (Uri uri : uris) {
                    photos.add(new Image(uri, null, null));
                }
            }
        }
        layout.addView(messageView);

        photosView = new TextView(getActivity());
        photosView.setPadding(0, pad / 2, 0, pad / 2);
        layout.addView(photosView);
        // Must come after photosView is created, because showPhotoCount writes into it.
        showPhotoCount();

        final Button addPhoto = new Button(getActivity());
        addPhoto.setText(R.string.Foto_hinzufuegen);
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment, so the pick result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(GalleryIntents.createImagePickerIntent(), PICK_PHOTO);
            }
        });
        layout.addView(addPhoto);

        final Button send = new Button(getActivity());
        send.setText(R.string.Nachricht_senden_via);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photos list itself is passed, not a copy.
                if (getActivity() instanceof ShortcomingsActionListener) {
                    ((ShortcomingsActionListener) getActivity()).sendReport(messageView.getText().toString(), photos);
                }
            }
        });
        layout.addView(send);

        final ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);
        return scroll;
    }

    private void showPhotoCount() {
        // The label plus the count, e.g. three picked images give the label followed by ": 3".
        photosView.setText(getString(R.string.Fotos) + ": " + photos.size());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick from this fragment's request that carries a Uri is added; a
        // cancel, a null intent or another request code falls through to super.
        if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            photos.add(new Image(data.getData(), null, null));
            // The view may not exist yet when the result arrives; onCreateView then shows the
            // count through its own showPhotoCount call.
            if (photosView != null) {
                showPhotoCount();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (messageView != null) {
            outState.putString("shortcomingsMessage", messageView.getText().toString());
        }
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Image image : photos) {
            // Images without a Uri cannot be stored this way and are left out of the saved state.
            if (image.hasUri()) {
                uris.add(image.getUri());
            }
        }
        // Written even when empty; an empty list on restore clears the photos.
        outState.putParcelableArrayList("shortcomingsPhotos", uris);
    }
}
