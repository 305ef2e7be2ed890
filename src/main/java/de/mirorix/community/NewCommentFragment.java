/*
 * Edits a new comment through a rating bar, a text field and a nested PhotoSelectionFragment for
 * images. The Comment comes from the "newcomment" parcelable, read from saved state or else from
 * the arguments. readComment writes the widgets, and the photo fragment's images when available,
 * back into that same object. The send menu item hands the result to the CommentActionListener,
 * which the hosting context must implement.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.PhotoSelectionFragment;
import de.mirorix.framework.InflatedView;

public class NewCommentFragment extends Fragment {
	private RatingBar		ratingBar;
	private EditText		descriptionEdit;
	private Comment			comment;
	private CommentActionListener	listener;

	/**
	 * Parcels the same object that readComment returns, so it stores null when no comment was ever
	 * shown.
	 */
	private void saveState(final Bundle outState) {
		outState.putParcelable("newcomment", readComment());
	}

	private void restoreState(final Bundle savedInstanceState) {
		showComment((Comment) savedInstanceState.getParcelable("newcomment"));
	}

	/**
	 * Returns null until showComment has received a comment. The rating is truncated to an int, so
	 * 3.5 stars is stored as 3.
	 */
	public Comment readComment() {
		final PhotoSelectionFragment photoFragment;
		if (this.comment != null) {
			this.comment.setRating((int) ratingBar.getRating());
			this.comment.setText(descriptionEdit.getText().toString());

			photoFragment = (PhotoSelectionFragment) getFragmentManager().findFragmentByTag("PhotoFragment");
			// Images are taken only from a resumed photo fragment; otherwise the comment keeps its
			// previous image list.
			if (photoFragment != null && photoFragment.isResumed()) {
				this.comment.setImages(photoFragment.getImages());
			}
		}

		return this.comment;
	}

	/**
	 * Ignored before the views exist or for a null comment, so a shown comment is never replaced
	 * by null.
	 */
	public void showComment(final Comment comment) {
		if (this.descriptionEdit != null) {
			if (comment != null) {
				this.comment = comment;
				this.ratingBar.setRating(this.comment.getRating());
				this.descriptionEdit.setText(this.comment.getText());
			}
		}
	}

	@Override
	public void onAttach(final Context activity) {
		super.onAttach(activity);

		try {
			this.listener = (CommentActionListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ICommentActionListener");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.send_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final InflatedView inflated = InflatedView.inflateWithInflater(R.layout.fragment_new_comment, inflater, container);

		this.ratingBar = (RatingBar) inflated.findView(R.id.comment_rating_bar);
		this.descriptionEdit = inflated.findEditText(R.id.comment_description_edit);

		// The photo fragment is added only on first creation. After a recreation, the fragment
		// manager brings it back with its own state, and replacing it again would discard that
		// state.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			restoreState(getArguments());

			final Bundle args = new Bundle();
			args.putBoolean("images_need_title", true);
			final PhotoSelectionFragment photoFragment = new PhotoSelectionFragment();
			photoFragment.setArguments(args);
			getFragmentManager().beginTransaction().replace(R.id.photo_selection_fragment_container, photoFragment, "PhotoFragment").commit();
		}

		return inflated.getView();
	}

	@Override
	public void onDetach() {
		this.listener = null;
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean retval;

		switch (item.getItemId()) {
		case R.id.send_menu_item:
			// The widgets are flushed into the comment before it is submitted.
			this.listener.onCommentSubmit(readComment());
			retval = true;
			break;

		default:
			retval = false;
			break;
		}

		return retval;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		saveState(outState);
		super.onSaveInstanceState(outState);
	}
}
