/*
 * Wraps a PhotoSelectionFragment, tagged PhotoFragment, with a confirm button. Pressing the button
 * looks up that inner fragment by tag and hands its images to the host activity, which must
 * implement PhotoSelectionListener. Images passed in this fragment's arguments are forwarded to
 * the inner fragment along with a flag requesting titles.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.mirorix.alpregio.Emsland.R;

public class PhotoSelectionConfirmFragment extends Fragment {

	PhotoSelectionListener listener;

	public PhotoSelectionConfirmFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (PhotoSelectionListener) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement IPhotoSelectionListener");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_selection_confirm_fragment, container, false);
		final Button confirmButton = (Button) view.findViewById(R.id.photo_selection_confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (listener != null) {
					// Found by tag through the same fragment manager that adds it below.
					PhotoSelectionFragment fragment = (PhotoSelectionFragment) getFragmentManager().findFragmentByTag(
							"PhotoFragment");
					listener.onImagesSelected(fragment.getImages());
				}
			}
		});
		// Added only on first creation, because after a state restore the fragment manager
		// recreates the inner fragment itself and adding it again would duplicate it.
		if (savedInstanceState == null) {
			PhotoSelectionFragment imagesFragment = new PhotoSelectionFragment();
			if(getArguments() != null){
				Bundle imageFragmentArgs = new Bundle();
				imageFragmentArgs.putParcelable("images", getArguments().getParcelable("images"));
				imageFragmentArgs.putBoolean("images_need_title", true);
				imagesFragment.setArguments(imageFragmentArgs);
			}
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.photo_selection_fragment_container, imagesFragment, "PhotoFragment")
					.commit();
		}
		return view;
	}

	@Override
	public void onDetach() {
		// Cleared so a button click after detach does nothing.
		listener = null;
		super.onDetach();
	}
}
