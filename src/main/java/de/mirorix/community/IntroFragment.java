/*
 * Shows the community intro screen with a register button and a login button, whose clicks go
 * through RegisterClickListener and LoginClickListener to the fragment's listener.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.mirorix.alpregio.Emsland.R;

public class IntroFragment extends BaseCommunityFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle state) {
        // attachToRoot is false, so the inflated view is not added to root here.
        View fragmentView = inflater.inflate(R.layout.community_intro_fragment, root, false);
        ((Button)fragmentView.findViewById(R.id.community_intro_register_button))
            .setOnClickListener(new RegisterClickListener(this));
        ((Button)fragmentView.findViewById(R.id.community_intro_login_button))
            .setOnClickListener(new LoginClickListener(this));
        return fragmentView;
    }
}
