/*
 * Maps each choice mode to its row layout: Single gives radio buttons, Multiple gives checkboxes.
 */
package de.mirorix.views;

import de.mirorix.alpregio.Emsland.R;

public enum ChoiceMode {
	Single, Multiple;

	public int getLayout() {
		return equals(Single)
				? R.layout.material_design_radiobutton : R.layout.material_design_checkbox;
	}
}
