/*
 * Builds a themed single-field title dialog entirely from its argument bundle: title, hint, preset
 * text, IME options, text size, button labels and reject message. It then wires the save and
 * cancel handlers. The host activity is captured as TitleInputListener in onAttach and cleared in
 * onDetach, so every callback path checks it for null. Save validation lives in
 * TitleSaveClickListener. The cancel button and onStop both report onDialogCancelled.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.Button;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.DialogWrapper;
import de.mirorix.util.TextHelper;
import de.mirorix.views.ClearableEditText;

public class TitleInputDialog extends DialogFragment {
    /**
     * Host activity cast in onAttach. It is null after onDetach, which is why notifyCancelled and
     * the save handler test it.
     */
    TitleInputListener listener;

    final void notifyCancelled() {
        if (listener != null) {
            listener.onDialogCancelled();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails immediately, with a message
            // naming the activity.
            listener = (TitleInputListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ITitleInputListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must have been set before the dialog is shown, or this call throws. Int keys
        // that are missing read as 0, and "cancelable" defaults to true.
        final Bundle args = this.getArguments();
        setCancelable(args.getBoolean("cancelable", true));

        final DialogWrapper wrapper = new DialogWrapper(getActivity(), R.style.AppThemeDialog,
                R.layout.title_input_dialog);

        wrapper.setTitle(args.getInt("title_id"));
        ClearableEditText editText =
                (ClearableEditText) wrapper.findView(R.id.title_input_dialog_edittext);

        // Plain text with sentence capitalisation. Adding the two constants equals OR-ing them,
        // because they occupy distinct bits.
        editText.setInputType(
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES + InputType.TYPE_CLASS_TEXT
        );
        editText.setHint(args.getInt("hint_id"));

        String text = args.getString("edit_text");
        if (TextHelper.isNotBlank(text)) {
            editText.setText(text);
            // Puts the cursor after the preset text, for example at index 5 for "Hello".
            editText.setSelection(text.length());
        }

        editText.setImeOptions(args.getInt("ime_options"));

        // getFloat returns 0 for a missing key, so the default size is kept unless a positive size
        // is supplied. A positive size is applied with the unit read from "text_size_unit".
        final float textSize = args.getFloat("text_size");

        if (textSize > 0) {
            editText.setInputTextSize(args.getInt("text_size_unit"), textSize);
        }

        Button button = (Button) wrapper.findView(R.id.title_input_dialog_btn_save);
        button.setText(args.getInt("confirm_text"));
        // Shown as a toast when the host rejects a non-blank title.
        final int rejectMessageId = args.getInt("reject_message_id");
        button.setOnClickListener(new TitleSaveClickListener(this, editText, rejectMessageId));

        Button cancelButton = (Button) wrapper.findView(R.id.title_input_dialog_btn_cancel);
        cancelButton.setText(args.getInt("cancel_text"));
        cancelButton.setOnClickListener(new TitleCancelClickListener(this));

        return wrapper.getDialog();
    }

    @Override
    public void onDetach() {
        // Drop the host reference so no callback reaches a detached activity.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onStop() {
        // Reports a cancellation every time the dialog stops, not only when the cancel button was
        // pressed.
        notifyCancelled();
        super.onStop();
    }

}
