/*
 * Inflates a plain container layout. On first creation, if the login data allows automatic login,
 * it reports a register success to the host.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.LoginData;

public class LoginHostFragment extends BaseCommunityFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_activity, container, false);

        // Skipped on restore, so recreating the fragment does not report the success a second
        // time.
        if ((savedInstanceState == null))
        {
            // Without arguments, a default LoginData is used.
            LoginData loginData = getArguments() != null ? (LoginData) getArguments().getParcelable("loginData") : new LoginData();

            // listener is null outside the attached period, because onDetach clears it.
            if ((loginData.canAutoLogin()) && listener != null)
            {
                listener.onRegisterSuccess(loginData);
            }
        }

        return rootView;
    }
}
