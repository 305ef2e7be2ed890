/*
 * A password entry made of two floating-label fields, one for the password and one for repeating
 * it, plus a strength bar and a caption. A PasswordTextWatcher on the first field receives this
 * view. It drives updateSafety, which rebuilds the strength from that field and passes it to the
 * bar and the caption. Hints for both fields can come from XML attributes.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.misc.GridStyleables;

public class PasswordView extends LinearLayout {

	private EditText repeatedEdit, passwordEdit;
	private FloatingLabelLayout repeatedLayout, passwordLayout;
	private PasswordSafetyView safetyView;
	private TextView captionView;

	public PasswordView(Context context) {
		super(context);
		initLayout(context);
	}

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	final void updateSafety() {
		// Strength comes only from the first field; the repeated field never affects it.
		final PasswordStrength passwordStrength = PasswordStrength.fromPassword(getPassword());
		safetyView.setSafety(passwordStrength);
		captionView.setText(passwordStrength.getLabelRes());
	}

	private void initLayout(Context context) {
		InflatedView layout = InflatedView.inflate(R.layout.password_view, context, this);
		passwordLayout = layout.findView(R.id.password_edit);
		repeatedLayout = layout.findView(R.id.password_repeated_edit);
		passwordEdit = passwordLayout.getEditText();
		repeatedEdit = repeatedLayout.getEditText();
		captionView = layout.findView(R.id.password_caption);
		// The caption is measured unconstrained here so that its height is known before layout,
		// and the bars are sized to match that text height.
		captionView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		safetyView = layout.findView(R.id.password_safety_view);
		safetyView.setHeight(captionView.getMeasuredHeight());
		passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
	}

	/**
	 * initLayout must run first, because the hints are applied to the layouts it creates.
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		initLayout(context);
		TypedArray a = getContext().obtainStyledAttributes(attrs, GridStyleables.Password);
		// Index 0 is the password hint and index 1 the repeated hint. A missing attribute yields
		// null, and the layout's own hint is then kept.
		String hint = a.getString(0);
		String hintRepeated = a.getString(1);
		a.recycle();
		if (hint != null) {
			passwordLayout.setHint(hint);
		}
		if (hintRepeated != null) {
			repeatedLayout.setHint(hintRepeated);
		}
	}

	public String getPassword() {
		return passwordEdit.getText().toString();
	}

	public String getPasswordRepeated() {
		return repeatedEdit.getText().toString();
	}

	public void setPassword(String value) {
		passwordEdit.setText(value);
	}

	public void setPasswordRepeated(String value) {
		repeatedEdit.setText(value);
	}
}
