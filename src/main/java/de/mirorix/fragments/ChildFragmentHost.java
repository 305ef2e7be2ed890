/*
 * Supplies list fragments with an adapter created by the subclass. It registers itself as that
 * adapter's item listener and keeps the hosting BaseActivity from attach to detach. Dialog and
 * UI-thread helpers go through that activity and do nothing while it is null. The item callbacks
 * are empty by default for subclasses to override.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import de.mirorix.activities.BaseActivity;
import de.mirorix.adapters.BaseSelectableAdapter;
import de.mirorix.adapters.ItemEventListener;
import de.mirorix.framework.DialogActionListener;

public abstract class ChildFragmentHost<T> extends ListFragment
        implements ItemEventListener<T> {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private BaseActivity activity;

    @Override
    public void onItemClick(T item) {
    }

    @Override
    public void onItemToggled(T item, boolean check) {
    }

    @Override
    public void onItemLongClick(T item) {

    }

    /**
     * Runs the passed Runnable on the UI thread if the hosting activity is still alive.
     * If the activity is null or not active the runnable will be ignored
     */
    protected void runIfActive(Runnable runnable) {
        // Work is dropped instead of queued when the activity is gone or inactive.
        if (activity != null && activity.isActive()) {
            activity.runOnUiThread(runnable);
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public void showInfoDialog(int titleId, int messageId) {
        if (getBaseActivity() != null) {
            getBaseActivity().showInfoDialog(titleId, messageId);
        }
    }

    public void showDialogWithListener(AlertDialogBuilder builder,
                                       DialogActionListener listener) {
        if (getBaseActivity() != null) {
            getBaseActivity().showDialogWithListener(builder, listener);
        }
    }

    protected abstract BaseSelectableAdapter<T> createAdapter(Context context);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (BaseActivity) context;
        } catch (ClassCastException cce) {
            // The cast failure is rethrown with the context's description in the message.
            throw new ClassCastException(context.toString()
                    + " must implement BaseFragmentActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per onCreate from the attached context. Its listener is set
        // before it is installed.
        BaseSelectableAdapter<T> adapter = createAdapter(getContext());
        adapter.setListener(this);
        setListAdapter(adapter);
    }

    @Override
    public void onDetach() {
        // Cleared before detaching, so later helper calls find null and do nothing.
        activity = null;
        super.onDetach();
    }
}
