/*
 * Inflates the welcome layout and wires its request-confirmation button to WelcomeClickListener,
 * which asks the fragment's listener for confirmation; the fragment keeps no state of its own.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.views.ListButton;

public class WelcomeFragment extends BaseCommunityFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.community_welcome_fragment, container, false);
		final ListButton requestButton = (ListButton) view.findViewById(R.id.welcome_request_confirmation);
		requestButton.setOnClickListener(new WelcomeClickListener(this));
		return view;
	}

}
