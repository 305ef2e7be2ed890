/*
 * Shows the general terms screen with read, accept and cancel buttons. Each button is wired to a
 * small click listener that calls back into the hosting context. The host is captured in onAttach
 * and cleared in onDetach, so clicks reach it only while the fragment is attached.
 */
package de.mirorix.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.views.ListButton;

public class PdfGeneralTermsFragment extends Fragment {
    PdfGeneralTermsListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement PdfGeneralTermsListener; any other host fails at attach time
            // with a descriptive ClassCastException.
            listener = (PdfGeneralTermsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IPdfGeneralTermsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pdf_general_terms, container, false);

        ListButton readButton = (ListButton) v.findViewById(R.id.read_general_terms_button);
        readButton.setOnClickListener(new ReadTermsClickListener(this));

        ListButton acceptButton = (ListButton) v.findViewById(R.id.accept_general_terms_button);
        acceptButton.setOnClickListener(new AcceptTermsClickListener(this));

        ListButton cancelButton = (ListButton) v.findViewById(R.id.cancel_general_terms_button);
        cancelButton.setOnClickListener(new CancelTermsClickListener(this));

        return v;
    }

    @Override
    public void onDetach() {
        // Cleared so the click listeners stop calling a host that has gone.
        listener = null;
        super.onDetach();
    }
}
