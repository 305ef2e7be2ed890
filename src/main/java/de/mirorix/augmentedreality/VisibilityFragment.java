/*
 * Builds the AR camera screen in code. It stacks a camera preview, the marker overlay, a bottom
 * panel with a visibility range seek bar, and a top-right label with a mountain icon. The bar maps
 * progress 0 to 145 onto a range of 5 to 150 km. updateRangeText pushes that range into the panel
 * label and the shared DeviceOrientation state. progress is kept in the fragment so onResume can
 * restore the last bar position. setLabel works before or after the view exists, but
 * setTouchListener only takes effect if it is called before onCreateView.
 */
package de.mirorix.augmentedreality;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;

import java.text.DecimalFormat;

public class VisibilityFragment extends Fragment
{
	/**
	 * Shows up to two decimals without trailing zeros: 12.5 shows as "12.5" and 20 as "20".
	 */
	private static final DecimalFormat	FORMAT		= new DecimalFormat("#.##");
	/**
	 * Semi-transparent dark grey, shared by the bottom panel and the label background.
	 */
	private static final int			overlayColor	= Color.argb(125, 55, 55, 55);
	CameraPreview				preview;
	private TextView			label;
	private TextView			rangeLabel;
	private String				labelText;
	private OnTouchListener			touchListener;
	private OverlayView				overlay;
	private SeekBar rangeBar;

	/**
	 * -1 means no position has been saved yet; the seek listener writes this field on every
	 * change.
	 */
	int							progress	= -1;
	private OnSeekBarChangeListener seekListener = new VisibilitySeekListener(this);

	/**
	 * Progress is an offset from the 5 km minimum: progress 0 gives 5 and 145 gives 150, and the
	 * clamp keeps 5 as the floor.
	 */
	private float currentRangeKm() {
		float out = rangeBar.getProgress() + 5;
		if(out <= 5) {
			out = 5;
		}
		return out;
	}

	final void updateRangeText()
	{
		float range = currentRangeKm();
		rangeLabel.setText(FORMAT.format(range) + " km");
		DeviceOrientation.setRange(range);
		DeviceOrientation.setRangeText(FORMAT.format(range));
		// The raw bar position is stored alongside the range in km and its text.
		DeviceOrientation.setRangeProgress(rangeBar.getProgress());
	}

	public OverlayView getOverlay()
	{
		return overlay;
	}

	public void setTouchListener(OnTouchListener touchListener)
	{
		this.touchListener = touchListener;
	}

	public void setLabel(String text)
	{
		this.labelText = text;
		// Before onCreateView the text is only stored; onCreateView applies it when the label is
		// built.
		if (label != null)
		{
			label.setText(labelText);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		FrameLayout layout = new FrameLayout(this.getActivity());
		preview = new CameraPreview(getActivity());
		layout.addView(preview);

		overlay = new OverlayView(this.getActivity());
		// A listener set after this point never reaches the overlay.
		if (touchListener != null)
		{
			overlay.setOnTouchListener(touchListener);
		}

		LayoutParams params1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		layout.addView(overlay, params1);

		LinearLayout panel = new LinearLayout(getActivity());
		// Weights of 10, 80 and 10 out of 100 split the row between the title, the bar and the
		// value label.
		panel.setWeightSum(100);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setPadding(5, 5, 5, 5);

		panel.setBackgroundColor(overlayColor);

		TextView rangeText = new TextView(getActivity());
		rangeText.setText(R.string.Sichtweite);
		rangeText.setTextColor(Color.WHITE);
		rangeText.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.CENTER;
		params2.weight = 10;
		panel.addView(rangeText, params2);

		rangeBar = new SeekBar(getActivity());
		// Max is 145, so progress plus the 5 km offset tops out at 150 km.
		rangeBar.setMax(150 - 5);
		// Starts at the full range; onResume then sets the saved position.
		rangeBar.setProgress(rangeBar.getMax());

		rangeBar.setOnSeekBarChangeListener(seekListener);

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT,
		        LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.CENTER;
		params3.weight = 80;
		panel.addView(rangeBar, params3);

		rangeLabel = new TextView(getActivity());

		rangeLabel.setTextColor(Color.WHITE);
		// Initial text from the full-range bar, which reads 150 km.
		rangeLabel.setText(FORMAT.format(currentRangeKm()) + " km");
		rangeLabel.setGravity(Gravity.CENTER);
		panel.addView(rangeLabel, params2);

		LayoutParams params5 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

		layout.addView(panel, params5);

		label = new TextView(getActivity());
		if (labelText != null)
		{
			label.setText(labelText);
		}
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);

		FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT
						| Gravity.TOP);

		params6.setMargins(0, 20, 0, 0);
		label.setPadding(10, 5, 30, 5);

		// Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the left corners
		// are rounded; the label sits against the right edge.
		RoundRectShape rect = new RoundRectShape(new float[]
		{ 15, 15, 0, 0, 0, 0, 15, 15 }, null, null);

		ShapeDrawable d = new ShapeDrawable(rect);
		d.getPaint().setColor(overlayColor);

		ImageHelper.setViewBackground(label, d);

		label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mountain_altitude, 0, 0, 0);
		label.setCompoundDrawablePadding(10);
		layout.addView(label, params6);

		return layout;
	}

	@Override
	public void onResume()
	{
		// The first resume uses the full range, and later resumes restore the position the
		// listener recorded.
		if (progress == -1)
		{
			progress = rangeBar.getMax();
		}
		rangeBar.setProgress(progress);
		// Called directly because setProgress fires no change when the value is the same, and
		// DeviceOrientation still needs the range.
		updateRangeText();
		super.onResume();
	}

}
