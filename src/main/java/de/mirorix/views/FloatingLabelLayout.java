package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Edit field with a floating label: while the field is empty and unfocused its hint shows inside
 * it; once it has focus or text, the label shows small above it instead. Reads android:hint and
 * android:inputType from the layout.
 */
public class FloatingLabelLayout extends LinearLayout {

    private TextView labelView;
    private FloatingEditText editText;
    private String hint;

    public FloatingLabelLayout(Context context) {
        super(context);
        init(context);
    }

    public FloatingLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint, android.R.attr.inputType });
        String hint = a.getString(0);
        int inputType = a.getInt(1, InputType.TYPE_NULL);
        a.recycle();
        if (inputType != InputType.TYPE_NULL) {
            editText.setInputType(inputType);
        }
        if (hint != null) {
            setHint(hint);
        }
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelView.setVisibility(View.INVISIBLE);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText = new FloatingEditText(this, context);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLabel(editText, labelView.getText().toString(), hint);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * The same text serves as the label above and the hint inside the field.
     */
    public void setHint(String hint) {
        this.hint = hint;
        labelView.setText(hint);
        editText.setFocusListener(new FocusListener(this, editText, hint, hint));
        updateLabel(editText, hint, hint);
    }

    /**
     * Shows the label above a focused or filled field; otherwise hides it and puts the hint in
     * the field.
     */
    void updateLabel(FloatingEditText editText, String label, String hint) {
        boolean floating = editText.hasFocus() || editText.getText().length() > 0;
        labelView.setText(label);
        labelView.setVisibility(floating ? View.VISIBLE : View.INVISIBLE);
        editText.setHint(floating ? null : hint);
    }
}
