/*
 * Keeps a set of ListButtons so that at most one is checked and, once one is, one stays checked.
 * Each button added is set to ChoiceMode.Single and reports its checked changes here. Turning one
 * on unchecks the rest, and turning off the only checked one turns it back on. In both cases the
 * optional listener hears of the button left checked.
 */
package de.mirorix.views;

import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

public class ButtonGroup implements CompoundButton.OnCheckedChangeListener {

    private final List<ListButton> buttons = new ArrayList<ListButton>();

    /**
     * Optional; while null, selections are applied but nobody is told.
     */
    private OnListButtonClickListener listener;

    /**
     * A null or empty argument gives an empty group; addButton can fill it later.
     */
    public ButtonGroup(final ListButton... buttons) {
        if (buttons != null && buttons.length > 0) {
            for (ListButton button : buttons) {
                button.setChoiceMode(ChoiceMode.Single);
                button.setOnCheckedChangeListener(this);
                this.buttons.add(button);
            }
        }
    }

    /**
     * An index outside 0 to size minus one gives null instead of an exception.
     */
    public ListButton getButton(int i) {
        if (buttons != null && i >= 0 && i < buttons.size()) {
            return buttons.get(i);
        }
        return null;
    }

    public void addButton(final ListButton button) {
        button.setChoiceMode(ChoiceMode.Single);
        button.setOnCheckedChangeListener(this);
        buttons.add(button);
    }

    public void setListener(final OnListButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView,
            final boolean checked) {
        if (checked) {
            // only one can be checked
            for (int i = 0; i < buttons.size(); i++) {
                final ListButton lb = buttons.get(i);
                // Other buttons are unchecked. Any uncheck callback this causes finds buttonView
                // already checked, so those buttons stay off.
                if (lb.getCompoundButton() != buttonView) {
                    lb.setChecked(false);
                } else {
                    if (listener != null) {
                        listener.onButtonClicked(lb);
                    }
                }
            }
        } else {
            // unchecking is only allowed, if another button is checked
            boolean containsEnabled = false;
            for (ListButton button : buttons) {
                if (button.getCompoundButton() != buttonView
                        && button.isChecked()) {
                    containsEnabled = true;
                    break;
                }
            }
            // No other button is checked, so the uncheck is undone. The listener is detached first
            // so that re-checking does not re-enter this method through its checked branch, and is
            // restored afterwards.
            if (!containsEnabled) {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(true);
                if (listener != null) {
                    for (int i = 0; i < buttons.size(); i++) {
                        final ListButton lb = buttons.get(i);
                        if (lb.getCompoundButton() != buttonView) {
                            continue;
                        } else {
                            listener.onButtonClicked(lb);
                            break;
                        }
                    }
                }
                buttonView.setOnCheckedChangeListener(this);
            }
        }
    }

}
