/*
 * Base for fragments that report account actions to their host. onAttach requires the host context
 * to implement AccountActionListener and throws a ClassCastException if it does not. onDetach sets
 * listener back to null, so subclasses must check it for null outside the attached period.
 */
package de.mirorix.community;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class BaseCommunityFragment extends Fragment
{
    protected AccountActionListener listener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            listener = (AccountActionListener) context;
        }
        catch (ClassCastException exception)
        {
            throw new ClassCastException(context.toString() + " must implement ICommunityActionListener");
        }
    }
    
    @Override
    public void onDetach()
    {
        listener = null;
        super.onDetach();
    }
}
