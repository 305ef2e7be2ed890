/*
 * Shows a message dialog whose text resource and cancelability live in the fragment arguments set
 * by newInstance, so onCreateDialog can rebuild the same dialog when the system recreates the
 * fragment.
 */
package de.mirorix.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.mirorix.framework.DialogWrapper;

public class MessageDialogFragment extends DialogFragment {
	public static MessageDialogFragment newInstance(int messageResId, boolean cancelable) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putInt("message", messageResId);
		args.putBoolean("cancelable", cancelable);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogWrapper dw = new DialogWrapper(getActivity(), getArguments().getInt("message"));
		// Touch-outside dismissal is switched off on the wrapper, while setCancelable below
		// applies the caller's flag.
		dw.setCancelableOnTouchOutside(false);

		setCancelable(getArguments().getBoolean("cancelable"));
		return dw.getDialog();
	}
}
