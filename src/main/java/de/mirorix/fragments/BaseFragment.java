/*
 * Base fragment that keeps the host as a BaseActivity and a ToolbarActivity, set in onAttach and
 * cleared in onDetach. Helpers that reach the host check these references first, so they do
 * nothing while the fragment is detached, and the getters then return null.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;

import de.mirorix.activities.BaseActivity;
import de.mirorix.framework.DialogActionListener;
import de.mirorix.ui.ToolbarActivity;
import de.mirorix.util.DebugLog;

public class BaseFragment extends Fragment {
    /**
     * Non-null only between onAttach and onDetach, and only when the host is a BaseActivity.
     */
    protected BaseActivity action;
    /**
     * Non-null only while attached to a host that is a ToolbarActivity; toolbar title, subtitle
     * and spinner calls rely on it.
     */
    protected ToolbarActivity toolbaraction;

    /**
     * Returns null when detached or when no action mode was started. The title is applied only for
     * a positive resource id.
     */
    public ActionMode startActionMode(ActionMode.Callback callback, int titleResId) {
        ActionMode actionMode = null;
        if (isActivityAttached()) {
            actionMode = getBaseActivity().startSupportActionMode(callback);
        }

        if (titleResId > 0 && actionMode != null) {
            actionMode.setTitle(titleResId);
        }

        return actionMode;
    }

    public void setProgressValue(int value, int max) {
        if (isActivityAttached()) {
            getBaseActivity().showInfoDialog(value, max);
        }
    }

    public void showDialogWithListener(AlertDialogBuilder builder, DialogActionListener listener) {
        if (isActivityAttached()) {
            getBaseActivity().showDialogWithListener(builder, listener);
        }
    }

    public void setTitleRes(int title) {
        setProgressValue(0, title);
    }

    public void setTitle(String title) {
        if (toolbaraction != null) {
            toolbaraction.setToolbarTitle(title);
        }
    }

    public void setHomeButtonEnabled(boolean enabled) {
        ToolbarActivity activity = getToolbarActivity();
        if (activity != null) {
            activity.setLoading(enabled);
        }
    }

    public void setSubtitle(String subTitle) {
        if (toolbaraction != null) {
            toolbaraction.setToolbarSubtitle(subTitle);
        }
    }

    public boolean isActivityAttached() {
        return action != null;
    }

    public BaseActivity getBaseActivity() {
        return action;
    }

    public ToolbarActivity getToolbarActivity() {
        return toolbaraction;
    }

    /**
     * Foreground relies on BaseActivity.isActive, while running relies on isResumed.
     */
    public boolean isActivityInForeground() {
        return isActivityAttached() && getBaseActivity().isActive();
    }

    public boolean isActivityRunning() {
        return isActivityAttached() && getBaseActivity().isResumed();
    }

    public void hideSpinner() {
        if (toolbaraction != null) {
            toolbaraction.setLoading(false);
        }
    }

    public void showSpinner() {
        if (toolbaraction != null) {
            toolbaraction.setLoading(true);
        }
    }

    /**
     * A host of another type is only logged, and the matching field stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            if (context instanceof BaseActivity) {
                this.action = (BaseActivity) context;
            } else {
                DebugLog.error(getClass(), context.getClass().toString() + " is no BaseFragmentActivity");
            }
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString()
                    + " must implement BaseFragmentActivity");
        }
        try {
            if (context instanceof ToolbarActivity) {
                this.toolbaraction = (ToolbarActivity) context;
            } else {
                DebugLog.error(getClass(), context.getClass().toString() + " is no BaseToolbarActivity");
            }
        } catch (ClassCastException cce) {
            // ignored
        }
    }

    @Override
    public void onDetach() {
        // Cleared so later helper calls see the fragment as detached and leave the departed
        // activity alone.
        this.action = null;
        this.toolbaraction = null;
        super.onDetach();
    }

}
