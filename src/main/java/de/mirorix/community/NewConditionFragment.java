/*
 * Edits a Condition through title, summary and note text fields, plus four list buttons for
 * photos, weather, date and location whose labels summarize the condition. The condition is read
 * in onActivityCreated from saved state, or else from the arguments, under
 * Condition.CONDITION_KEY. It is shown in onResume and written back from the text fields by
 * readCondition in onPause and onSaveInstanceState. The send menu item passes it to the
 * ConditionListener, and the four buttons only forward their clicks to that listener through their
 * own listener classes.
 */
package de.mirorix.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.views.ListButton;

public class NewConditionFragment extends Fragment {
	private EditText		titleEdit;
	private EditText		descriptionEdit;
	private EditText		riskDescriptionEdit;
	private ListButton		photoButton;
	private ListButton		weatherButton;
	private ListButton		dateButton;
	private ListButton		locationButton;
	private Condition		condition;
	/**
	 * Package-visible so that the button listeners can reach it. It is null between onDetach and
	 * the next onAttach.
	 */
	ConditionListener	listener;

	/**
	 * Copies only the three text fields; images, weather, date and location are left as they are.
	 * Returns null if no condition was loaded, and the unchanged condition if the views do not
	 * exist.
	 */
	public Condition readCondition() {
		if (this.condition != null && this.titleEdit != null) {
			this.condition.setTitle(this.titleEdit.getText().toString());
			this.condition.setSummary(this.descriptionEdit.getText().toString());
			this.condition.setNote(this.riskDescriptionEdit.getText().toString());
		}

		return this.condition;
	}

	public void showCondition(final Condition condition) {
		if (this.titleEdit != null && condition != null) {
			this.condition = condition;

			this.titleEdit.setText(this.condition.getTitle());
			this.descriptionEdit.setText(this.condition.getSummary());
			this.riskDescriptionEdit.setText(this.condition.getNote());

			// Each button shows its label with a summary in brackets; for example, a condition
			// with 3 images shows the Fotos string followed by " (3)". The date button always
			// includes the time label, while the other three fall back to their own prompt strings
			// when the value is missing.
			this.photoButton.setText(this.condition.hasImages() ? getString(R.string.Fotos) + " (" + this.condition.getImageCount() + ")" : getString(R.string.Foto_hinzufuegen));
			this.weatherButton.setText(this.condition.hasWeatherDescription() ? getString(R.string.Wetter) + " (" + this.condition.getWeatherDescription() + ")" : getString(R.string.Wetter_hinzufuegen));
			this.dateButton.setText(getString(R.string.Datum) + " (" + this.condition.getTimeLabel() + ")");
			this.locationButton.setText(this.condition.hasLocation() ? getString(R.string.Standort) + " (" + this.condition.getLocation().getName() + ")" : getString(R.string.Standort_waehlen));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so the widgets exist here but are filled only later, in
		// onResume.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}

		// With no saved state and no arguments, condition stays null, and readCondition and the
		// send item then pass null.
		if (savedInstanceState != null) {
			this.condition = savedInstanceState.getParcelable(Condition.CONDITION_KEY);
		}
	}

	@Override
	public void onAttach(final Context activity) {
		super.onAttach(activity);

		try {
			this.listener = (ConditionListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IConditionActionListener");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.send_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		InflatedView inflated = InflatedView.inflateWithInflater(R.layout.fragment_new_condition, inflater, container);

		this.titleEdit = inflated.findEditText(R.id.condition_title_edit);
		this.descriptionEdit = inflated.findEditText(R.id.condition_description_edit);
		this.riskDescriptionEdit = inflated.findEditText(R.id.condition_riskdescription_edit);
		this.photoButton = (ListButton) inflated.findView(R.id.condition_addphoto_button);
		this.weatherButton = (ListButton) inflated.findView(R.id.condition_wheather_button);
		this.dateButton = (ListButton) inflated.findView(R.id.condition_date_button);
		this.locationButton = (ListButton) inflated.findView(R.id.condition_location_button);

		// Clicks map to listener calls as follows: photo to onRefreshRequested, weather to
		// onEditRequested, date to onDeleteRequested and location to onShareRequested.
		this.photoButton.setOnClickListener(new AddPhotoClickListener(this));

		this.weatherButton.setOnClickListener(new WeatherClickListener(this));

		this.dateButton.setOnClickListener(new DateClickListener(this));

		this.locationButton.setOnClickListener(new LocationClickListener(this));

		return inflated.getView();
	}

	@Override
	public void onDetach() {
		this.listener = null;
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean retval;

		switch (item.getItemId()) {
		case R.id.send_menu_item:
			this.listener.onConditionLoaded(readCondition());
			retval = true;
			break;

		default:
			retval = false;
			break;
		}

		return retval;
	}

	@Override
	public void onPause() {
		// Keeps the typed text in the condition object, so that onResume's showCondition
		// redisplays it instead of the older values.
		readCondition();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also refreshes the four button labels from the current condition.
		showCondition(this.condition);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		final Condition condition = readCondition();
		// Nothing is stored when no condition is loaded, so a recreation then starts without one.
		if (condition != null) {
			outState.putParcelable(Condition.CONDITION_KEY, condition);
		}
	}
}
