/*
 * Keeps a grid of photos that the user adds from camera or gallery, views or edits, and removes.
 * Each change goes into the fragment's own ImageList, is pushed to the adapter with setItems and
 * is reported to the host through onImagesUpdated. A new photo waits in newImage until committed;
 * when titles are needed it goes to the host, or to TitleInputActivity without one. Results are
 * told apart by request code: 771 pick, 5 title, 3 editor, 4 viewer.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drasator.common.AsyncRunner;

import de.mirorix.activities.EditImageActivity;
import de.mirorix.activities.TitleInputActivity;
import de.mirorix.adapters.ImageAdapter;
import de.mirorix.adapters.ItemEventListener;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.Services;
import de.mirorix.bundles.Image;
import de.mirorix.bundles.ImageList;
import de.mirorix.framework.ActivityResults;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.images.GalleryIntents;
import de.mirorix.util.LayoutUtils;
import de.mirorix.views.ListButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked photos. It works on its own copy of the image list and reports every change to
 * the attached PhotoSelectionHost, if there is one.
 */
public class PhotoSelectionFragment extends BaseFragment implements ItemEventListener<Image> {
	/**
	 * Working copy of the list, made in onCreateView and saved in onSaveInstanceState; the
	 * adapter's items are reset from it after each change.
	 */
	private ImageList		images;
	/**
	 * Image picked but not yet added; saved with the instance state so a title result arriving
	 * after recreation still finds it.
	 */
	private Image			newImage;
	private ImageAdapter	adapter;
	private boolean			imagesNeedTitle;
	private boolean			allowEditImages;

	/**
	 * Set in onAttach only when the activity implements PhotoSelectionHost and cleared in
	 * onDetach, so each use checks for null.
	 */
	private PhotoSelectionHost	imageListOwner;

	private void deleteImage(int index) {
		// Out-of-range indexes, such as -1 from a missing result extra, are ignored.
		if (index > -1 && index < images.getCount()) {
			Image image = images.getImage(index);
			ArrayList<Image> list = new ArrayList<>();
			list.add(image);
			addImages(list);
		}
	}

	/**
	 * Static entry point so ImageDeleteConfirmListener can reach the private deleteImage.
	 */
	static void deleteImageAt(PhotoSelectionFragment fragment, int index) {
		fragment.deleteImage(index);
	}

	private void addImageFromUri(Uri uri) {
		if (uri != null) {
			// File-Uris werden übernommen, sofern sie sich dekodieren lassen; andere Uris werden in eine eigene Datei kopiert
			if ("file".equals(uri.getScheme())) {
				// The bitmap is decoded only to check that the file is a readable image and is
				// released at once.
				Bitmap bitmap = BitmapEncoder.decodeBitmap(getActivity(), uri);
				if (bitmap != null) {
					bitmap.recycle();
				} else {
					uri = null;
				}
			} else {
				File imageFile = AppDirectories.createImageFile();
				if (BitmapEncoder.copyToFile(getContext(), uri, imageFile)) {
					uri = Uri.fromFile(imageFile);
				} else {
					uri = null;
				}
			}
			if (uri != null) {
				// The full name and source name from the community preferences are filled in only
				// when titles are required; otherwise both are empty strings.
				newImage = new Image(uri,
						imagesNeedTitle ? Services.getCommunityPreferences().getFullName() : "",
						imagesNeedTitle ? Services.getCommunityPreferences().getSourceName() : "");
				finishNewImage();
			}
		}
	}

	private void addImages(List<Image> imagesToDelete) {
		// The list, grid and host are updated first; the files of the removed images are then
		// deleted on a background thread by DeleteImageFilesTask.
		images.removeImages(imagesToDelete);
		adapter.setItems(images.getImages());
		if (imageListOwner != null) {
			imageListOwner.onImagesUpdated(images);
		}
		AsyncRunner.runBackground(new DeleteImageFilesTask(this, imagesToDelete));
	}

	private void commitNewImage() {
		if (newImage != null) {
			images.addImage(newImage);
			adapter.setItems(images.getImages());
			newImage = null;
			if (imageListOwner != null) {
				imageListOwner.onImagesUpdated(images);
			}
		}
	}

	private void finishNewImage() {
		if (newImage != null) {
			if (imagesNeedTitle) {
				if (imageListOwner != null) {
					imageListOwner.onNewImage(newImage);
					newImage = null;
				} else {
					Intent intent = new Intent(getActivity(), TitleInputActivity.class);
					intent.putExtra("title_id", R.string.Bild_Titel);
					intent.putExtra("cancelable", false);
					// Not cancelable: request code 5 commits the image with the entered title, or
					// deletes its file if no title comes back.
					startActivityForResult(intent, 5);
				}
			} else {
				commitNewImage();
			}
		}
	}

	public ImageList getImages() {
		return images;
	}

	/**
	 * Adds the given image straight to the list and notifies the host, without the title step of
	 * finishNewImage.
	 */
	public void setNewImage(Image newImage) {
		this.newImage = newImage;
		commitNewImage();
	}

	public void onImageChanged(Image image, boolean selected) {
	}

	@Override
	public void onItemClick(Image item) {
		openImageEditor(item);
	}

	@Override
	public void onItemToggled(Image item, boolean selected) {
		onImageChanged(item, selected);
	}

	public void openImageEditor(Image image) {
		// The adapter index equals the list index, because the adapter's items are always set from
		// images.getImages().
		int index = adapter.indexOfItem(image);
		if (allowEditImages) {
			Intent intent = new Intent(getActivity(), EditImageActivity.class);
			intent.putExtra("imageIndex", index);
			intent.putExtra("image", images.getImage(index));
			intent.putExtra("imageisprimary", index == images.getSelectedIndex());
			startActivityForResult(intent, 3);
		} else {
			// The viewer gets parallel arrays of URI strings and captions for all images and opens
			// at the clicked one.
			String[] uris = new String[images.getCount()];
			String[] captions = new String[images.getCount()];

			for (int i = 0; i < images.getCount(); i++) {
				Image img = images.getImage(i);
				uris[i] = img.getUriString();
				captions[i] = img.getCaption();
			}

			Intent intent = GalleryIntents.createGalleryIntent(getActivity(), R.string.Fotos,
					null, uris, captions, index, true);

			startActivityForResult(intent, 4);
		}
	}

	@Override
	public void onItemLongClick(Image item) {
		confirmDeleteImage(item);
	}

	public void confirmDeleteImage(Image image) {
		// The index is fixed now; ImageDeleteConfirmListener removes whatever sits at it when the
		// user confirms.
		int index = adapter.indexOfItem(image);
		showDialogWithListener(AlertDialogFragment.builder()
				.setMessage(R.string.Soll_dieses_Bild_entfernt_werden_)
				.setPositiveButton(R.string.Ja)
				.setNegativeButton(R.string.Nein), new ImageDeleteConfirmListener(this, index));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5) {
			// Without a title the picked image is discarded, its file deleted and newImage
			// cleared.
			if (!ActivityResults.isOkWithData(resultCode, data)) {
				BitmapEncoder.deleteFile(newImage.getUri());
				newImage = null;
			} else {
				String title = data.getStringExtra("title");
				newImage.setTitle(title);
				commitNewImage();
			}
		} else if (ActivityResults.isOkWithData(resultCode, data)) {
			if (requestCode == 771) {
				addImageFromUri(data.getData());
			} else if (requestCode == 3) {
				// -1 when missing; deleteImage and the range check below then do nothing for it.
				int idx = data.getIntExtra("imageIndex", -1);
				if (data.getBooleanExtra("deleteimage", false)) {
					deleteImage(idx);
				} else {
					// Primary flag: make this index the selected one, or clear the selection if it
					// was selected and no longer is.
					if (data.getBooleanExtra("imageisprimary", false)) {
						images.setSelectedIndex(idx);
					} else if (images.getSelectedIndex() == idx) {
						images.setSelectedIndex(-1);
					}
					Image image = data.getParcelableExtra("image");
					if (idx > -1 && idx < images.getCount()) {
						images.setImage(idx, image);
						adapter.setItems(images.getImages());
					}
					// The host is notified even when the index was out of range and nothing was
					// replaced.
					if (imageListOwner != null) {
						imageListOwner.onImagesUpdated(images);
					}
				}
			} else if (requestCode == 4) {
				String[] results = data.getStringArrayExtra("extra_items");
				// The viewer returns one entry per image; a null entry marks an image to remove.
				// For [a, b, c] and results ["x", null, "y"] only b is removed. A length mismatch
				// changes nothing.
				if (results != null && results.length == images.getCount()) {
					List<Image> images2 = new ArrayList<>();
					for (int i = 0; i < results.length; i++) {
						if (results[i] == null) {
							images2.add(images.getImage(i));
						}
					}
					addImages(images2);
				}
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof PhotoSelectionHost) {
			imageListOwner = (PhotoSelectionHost) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			imagesNeedTitle = args.getBoolean("images_need_title", false);
			allowEditImages = args.getBoolean("allow_edit_images", false);
		}
		// Saved state wins over the arguments, so edits survive recreation instead of reverting to
		// the list passed in.
		if (savedInstanceState != null) {
			newImage = savedInstanceState.getParcelable("new_image");
			images = savedInstanceState.getParcelable("images");
		} else if (args != null) {
			newImage = null;
			images = args.getParcelable("images");
		}
		if (images == null) {
			images = new ImageList();
		} else {
			// Kopie, damit die übergebene Liste unverändert bleibt
			images = new ImageList(images);
		}
		View root = inflater.inflate(R.layout.photo_selection_fragment, container, false);
		root.findViewById(R.id.photo_selection_focus_layout).requestFocus();
		((ListButton) root.findViewById(R.id.photo_selection_take_picture_button)).setOnClickListener(new TakePictureClickListener(this));
		((ListButton) root.findViewById(R.id.photo_selection_open_gallery_button)).setOnClickListener(new OpenGalleryClickListener(this));
		adapter = new ImageAdapter(getActivity());
		adapter.setItems(images.getImages());
		adapter.setListener(this);
		GridView grid = (GridView) root.findViewById(R.id.photo_selection_pictureview);
		grid.setAdapter(adapter);

		int heightOfStatusBar = 0;
		if (args != null) {
			// additional_padding_top is in dp; when it converts to more than zero pixels the root
			// is padded by it and the horizontal line is shown.
			heightOfStatusBar = LayoutUtils.dpToPxRounded(getActivity(), args.getInt("additional_padding_top", 0));
		}
		if (heightOfStatusBar > 0) {
			root.setPadding(0, heightOfStatusBar, 0, 0);
			root.findViewById(R.id.photo_selection_horizontal_line).setVisibility(View.VISIBLE);
		}
		return root;
	}

	@Override
	public void onDetach() {
		imageListOwner = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("new_image", newImage);
		outState.putParcelable("images", images);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter.notifyDataSetChanged();
	}
}
