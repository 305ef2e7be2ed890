package de.mirorix.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Control button laid over the map (track recording start, pause, resume, stop); text, icon and
 * background come from the layout.
 */
public class MapButton extends AppCompatButton {

	public MapButton(Context context) {
		super(context);
	}

	public MapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
