package de.mirorix.framework;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.ViewGroup;

/**
 * Wrapper class for dialog elements.
 */
public class DialogWrapper {
    /**
     * Either a ProgressDialog or an AppCompatDialog, depending on the constructor used.
     */
    private final Dialog dialog;

    public DialogWrapper(Context context, int messageId) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(messageId));
        dialog = progressDialog;
    }

    /**
     * Constructs an instance of {@link DialogWrapper} with a themed {@link AppCompatDialog}.
     *
     * @param context  context for the {@link android.support.v7.app.AppCompatDialog} constructor
     * @param theme    theme for the {@link android.support.v7.app.AppCompatDialog} constructor
     * @param layoutId layout id which should be set to the dialog
     */
    public DialogWrapper(Context context, int theme, int layoutId) {
        this.dialog = new AppCompatDialog(context, theme);
        dialog.setContentView(layoutId);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setFullWidth(boolean fullWidth) {
        // false leaves the current width unchanged. The window attributes are changed in place.
        if (fullWidth) dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setTitle(int titleId) {
        dialog.setTitle(titleId);
    }

    @SuppressWarnings("unchecked")
    public <T> T findView(int id) {
        // Unchecked cast, as in InflatedView. Returns null if the id is missing from the content
        // view.
        return (T) dialog.findViewById(id);
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }
}
