/*
 * Wraps an inflated edit field with a clear button and an optional inline label, and reports input
 * events to registered KeyboardCallback listeners. Every text change calls onReset and updates the
 * clear button's visibility. Tapping the clear button empties the field and then calls onSubmit.
 * The package-visible notifyListenersEditorAction sends onSubmitWithDetail with the current text.
 * Because emptying the field is itself a text change, a clear delivers onReset before onSubmit.
 * Hint, left drawable and IME options come from XML attributes and are applied after inflation.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.misc.GridStyleables;
import de.mirorix.util.DebugLog;
import de.mirorix.util.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class ClearableEditText extends FrameLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
	private ImageView clearButton;
	private EditText inputField;
	private List<KeyboardCallback> listeners;
	private TextView inlineLabel;

	public ClearableEditText(Context context) {
		this(context, null, 0);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DebugLog.error(getClass(), "Constructor called");

		final TypedArray a = getContext().obtainStyledAttributes(attrs, GridStyleables.Common);
		String hint = a.getString(3);
		Drawable d = a.getDrawable(7);
		a.recycle();

		final TypedArray a2 = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.imeOptions });
		// -1 marks the attribute as absent, so the field keeps its existing IME options.
		int imeOptions = a2.getInteger(0, -1);
		a2.recycle();

		listeners = new ArrayList<KeyboardCallback>();
		LayoutInflater.from(context).inflate(R.layout.clearable_edittext, this, true);

		inlineLabel = (TextView) findViewById(R.id.clearable_edittext_inlinelabel);

		inputField = (EditText) findViewById(R.id.clearable_edittext_input);
		inputField.setOnFocusChangeListener(this);
		inputField.addTextChangedListener(this);
		inputField.setOnEditorActionListener(new EditorEnterListener(this));

		if (hint != null) {
			inputField.setHint(hint);
		}
		if (d != null) {
			// setCompoundDrawables draws with the drawable's current bounds rather than its
			// intrinsic size, so the scaling step must come first.
			LayoutUtils.scaleDrawableToWidth(getContext(), d, 25);
			inputField.setCompoundDrawables(d, null, null, null);
		}
		if (imeOptions != -1) {
			inputField.setImeOptions(imeOptions);
		}
		clearButton = (ImageView) findViewById(R.id.clearable_edittext_clear);
		clearButton.setOnClickListener(this);

	}

	void notifyListenersEditorAction(TextView view) {
		for (KeyboardCallback listener : listeners) {
			if (listener != null) {
				// The view's tag is cast to String, so it must be a String or null; the window
				// token is null while the view is detached.
				listener.onSubmitWithDetail(getWindowToken(), (String) getTag(), getText());
			}
		}
	}

	private void notifyListenersTextChanged() {
		for (KeyboardCallback listener : listeners) {
			if (listener != null) {
				listener.onReset();
			}
		}
	}

	private void notifyListenersCleared() {
		for (KeyboardCallback listener : listeners) {
			if (listener != null) {
				listener.onSubmit(getWindowToken(), (String) getTag());
			}
		}
	}

	public void performClear() {
		onClick(clearButton);
	}

	public void setInputTextSize(int unit, float size) {
		inputField.setTextSize(unit, size);
	}

	public void addTextListener(KeyboardCallback listener) {
		// Each listener is stored at most once; a null entry is allowed but skipped when
		// notifying.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		notifyListenersTextChanged();
		// The button shows for any non-empty text regardless of focus; onFocusChange hides it
		// again whenever focus is lost.
		clearButton.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public String getText() {

		// Returns an empty string rather than null when the field holds no text.
		return (inputField.getText() != null && inputField.getText().length() > 0) ? inputField.getText().toString() : "";
	}

	@Override
	public void onClick(View v) {
		// setText triggers afterTextChanged synchronously, so listeners receive onReset and the
		// button is hidden before onSubmit runs.
		inputField.setText("");
		notifyListenersCleared();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		clearButton.setVisibility((hasFocus && inputField.getText().length() > 0) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void setHint(int hint) {
		inputField.setHint(hint);
	}

	public void setHint(String hint) {
		inputField.setHint(hint);
	}

	public void setImeOptions(int imeOptions) {
		inputField.setImeOptions(imeOptions);
	}

	public void setInlineText(int inlineText) {
		inlineLabel.setVisibility(View.VISIBLE);
		inlineLabel.setText(inlineText);
		// Replaces the field's whole padding with 40dp left and 50dp right, and zero top and
		// bottom.
		inputField.setPadding(LayoutUtils.dpToPxRounded(getContext(), 40), 0, LayoutUtils.dpToPxRounded(getContext(), 50), 0);
	}

	public void setInputType(int inputType) {
		inputField.setInputType(inputType);
	}

	public void setSelection(int position) {
		inputField.setSelection(position);
	}

	public void setText(String text) {
		inputField.setText(text);
	}
}
