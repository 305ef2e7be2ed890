/*
 * Builds the intro page of the sign error report in code, without a layout file: an optional title
 * from the arguments, a fixed explanatory text and an OK button, stacked vertically inside a
 * scroll view. The button calls onBack on the hosting activity when that activity implements
 * ShortcomingsActionListener.
 */
package de.mirorix.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;

/**
 * Standard intro of the sign error report (argument "headerText"): the report's purpose and a button
 * to the form.
 */
public class ShortcomingsFirstFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final float density = getResources().getDisplayMetrics().density;
        // 16 dp converted to pixels, e.g. a density of 2.0 gives 32 px; the int cast drops any
        // fraction, so 1.5 × 16 = 24 stays 24 and 1.33 × 16 = 21.28 becomes 21.
        final int pad = (int) (16 * density);
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        // Missing arguments or a missing key give no title view at all rather than an empty one.
        final String header = getArguments() != null ? getArguments().getString("headerText") : null;
        if (header != null) {
            final TextView title = new TextView(getActivity());
            title.setText(header);
            title.setTextSize(20);
            layout.addView(title);
        }
        final TextView text = new TextView(getActivity());
        text.setText(getString(R.string.sign_error_email_text));
        text.setPadding(0, pad, 0, pad);
        layout.addView(text);

        final Button next = new Button(getActivity());
        next.setText(R.string.ok);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is checked at click time: a host without the interface, or a detached
                // fragment whose getActivity() is null, makes the button do nothing instead of
                // throwing.
                if (getActivity() instanceof ShortcomingsActionListener) {
                    ((ShortcomingsActionListener) getActivity()).onBack();
                }
            }
        });
        layout.addView(next);

        final ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);
        return scroll;
    }
}
