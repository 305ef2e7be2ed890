/*
 * Wraps an AppCompatDialog with an instruction text, a clearable input field, and cancel and save
 * buttons, configured through chained setters. create runs the constructor, which inflates the
 * layout, finds the views and stores the title validator. The setters then set the title, hint,
 * text, cursor, IME options, button text and error message, and each returns this object for
 * chaining. show must be called last, because only show attaches the button listeners, each built
 * around this object, before it displays the dialog.
 */
package de.mirorix.views;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;

public class TitleInputDialog {

	Context context;
	AppCompatDialog dialog;

	private TextView instructionView;
	private ClearableEditText inputField;
	private Button cancelButton;
	private Button saveButton;

	TitleCallback validator;
	ActionCallback saveListener;
	TitleValidator cancelListener;

	/**
	 * String resource id for the error message. It starts with a default and is replaced by
	 * setErrorMessage.
	 */
	int errorRes;

	private TitleInputDialog(final Context context,
			final TitleCallback validator) {
		this.context = context;

		dialog = new AppCompatDialog(this.context, R.style.AppThemeDialog);
		dialog.setContentView(R.layout.title_input_dialog);

		instructionView = (TextView) dialog
				.findViewById(R.id.title_input_dialog_instruction);
		inputField = (ClearableEditText) dialog
				.findViewById(R.id.title_input_dialog_edittext);

		// Plain single-line text input that capitalizes the first letter of each sentence.
		inputField.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		cancelButton = (Button) dialog
				.findViewById(R.id.title_input_dialog_btn_cancel);
		saveButton = (Button) dialog
				.findViewById(R.id.title_input_dialog_btn_save);

		this.validator = validator;
		// Default error message, used until setErrorMessage replaces it.
		this.errorRes = R.string.Dieser_Titel_ist_bereits_vergeben;
	}

	public static TitleInputDialog create(final Context context,
			final TitleCallback validator) {
		return new TitleInputDialog(context, validator);
	}

	public TitleInputDialog setTitle(final int titleRes) {
		dialog.setTitle(titleRes);
		return this;
	}

	public TitleInputDialog setInputTextSize(final int unit, final float size) {
		inputField.setInputTextSize(unit, size);
		return this;
	}

	public TitleInputDialog setSaveListener(final ActionCallback listener) {
		this.saveListener = listener;
		return this;
	}

	public TitleInputDialog setCancelListener(final TitleValidator listener) {
		this.cancelListener = listener;
		return this;
	}

	public TitleInputDialog setInputText(final String inputText) {
		inputField.setText(inputText);
		return this;
	}

	public String getInputText() {
		// Returns an empty string instead of null, so callers can use the result directly.
		return inputField.getText() != null ? inputField.getText() : "";
	}

	public TitleInputDialog setInstruction(final int instructionRes) {
		// Makes the instruction view visible whatever its layout default; without this call the
		// instruction view's visibility is left as the layout sets it.
		instructionView.setVisibility(View.VISIBLE);
		instructionView.setText(instructionRes);
		return this;
	}

	public void show() {
		// Each call to show attaches new listeners, replacing earlier ones on both buttons.
		cancelButton.setOnClickListener(new OkClickListener(this));
		saveButton.setOnClickListener(new TitleConfirmListener(this));

		dialog.show();
	}

	public TitleInputDialog setHint(final int hintRes) {
		inputField.setHint(hintRes);
		return this;
	}

	public TitleInputDialog setImeOptions(final int options) {
		inputField.setImeOptions(options);
		return this;
	}

	public TitleInputDialog setSaveButtonText(final int saveTextRes) {
		saveButton.setText(saveTextRes);
		return this;
	}

	public TitleInputDialog setErrorMessage(final int errorMessageRes) {
		this.errorRes = errorMessageRes;
		return this;
	}

	public TitleInputDialog setSelection(final int cursor) {
		inputField.setSelection(cursor);
		return this;
	}
}
