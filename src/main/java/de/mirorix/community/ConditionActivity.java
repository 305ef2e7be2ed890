package de.mirorix.community;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import de.mirorix.activities.GMapActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.Services;
import de.mirorix.bundles.ImageList;
import de.mirorix.bundles.MapLocation;
import de.mirorix.fragments.DateSelectionFragment;
import de.mirorix.fragments.DateSelectionListener;
import de.mirorix.fragments.LocationSelectionListener;
import de.mirorix.fragments.PhotoSelectionConfirmFragment;
import de.mirorix.fragments.PhotoSelectionListener;
import de.mirorix.fragments.WeatherSelectionFragment;
import de.mirorix.fragments.WeatherSelectionListener;
import de.mirorix.framework.ActivityResults;
import de.mirorix.navigation.CommunityMenuLink;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.DebugLog;

import java.util.Date;

/**
 * Holds the single Condition being created and routes each picker fragment's result into it. Each
 * selection updates the condition and then shows NewConditionFragment. On a fresh start without
 * stored credentials, it launches the community login under request 17 and closes if that login
 * does not return OK. Map selection uses request 18. The condition is saved in onSaveInstanceState
 * and restored in onCreate. Back or home at the root with a location set asks before anything is
 * discarded.
 */
public class ConditionActivity extends SingleFragmentActivity implements ConditionListener, DateSelectionListener, LocationSelectionListener, PhotoSelectionListener, WeatherSelectionListener {
	private Condition condition;

	private void showDiscardDialog() {
		showYesNoDialog(R.string.Eingabe_abbrechen, R.string.Sollen_die_eingegebenen_Daten_wirklich_verworfen_werden_);
	}

	private ConditionEditFragment getEditFragment() {
		return findFragmentByClass(ConditionEditFragment.class);
	}

	/**
	 * A resumed NewConditionFragment is updated in place and brought forward. Otherwise a new one
	 * gets the condition as an argument under CONDITION_KEY and replaces the current fragment.
	 */
	private void showConditionFragment() {
		NewConditionFragment fragment = findFragmentByClass(NewConditionFragment.class);

		if (fragment != null && fragment.isResumed()) {
			fragment.showCondition(condition);
			showFragmentOfClass(NewConditionFragment.class);
		} else {
			Bundle arguments = new Bundle();
			arguments.putParcelable(Condition.CONDITION_KEY, condition);
			fragment = new NewConditionFragment();
			fragment.setArguments(arguments);
			replaceFragment(fragment);
		}
	}

	@Override
	public void onAddressSelected(Address address) {
		updateLocation(new MapLocation(address));
	}

	@Override
	public void onImagesSelected(ImageList images) {
        condition.setImages(images);
		showConditionFragment();
	}

	public void updateLocation(MapLocation location) {
        condition.setLocation(location);
		showConditionFragment();
	}

	@Override
	public void onConditionLoaded(Condition condition) {
		// Hands the loaded condition to the ConditionEditFragment that onCreate added. The
		// fragment is found by class.
		getEditFragment().saveCondition(condition);
	}

	@Override
	public void onWeatherConfirmed(String description) {
		condition.setWeatherDescription(description);
		showConditionFragment();
	}

	@Override
	public void onDateSelected(String dateLabel, long timeMillis) {
		condition.setTimeLabel(dateLabel, timeMillis);
		showConditionFragment();
	}

	@Override
	public void clearRoute() {
		// Opens GMapActivity in location-selection mode and passes the current location only if it
		// is valid. The result comes back in onActivityResult under 18.
		Intent intent = new Intent(this, GMapActivity.class);
		intent.putExtra("MAPMODE_LOCATION_SELECTION", true);
		intent.putExtra("headerText", getString(R.string.Aktuelle_Bedingung));

		if (condition.hasLocation()) {
			intent.putExtra("mapLocation", condition.getLocation());
		}

		startActivityForResult(intent, 18);
	}

	@Override
	public void onRefreshRequested() {
		// Opens photo selection, prefilled with the condition's current images.
		PhotoSelectionConfirmFragment fragment = new PhotoSelectionConfirmFragment();

		if (condition != null) {
			Bundle arguments = new Bundle();
			arguments.putParcelable("images", condition.getImages());
			fragment.setArguments(arguments);
		}

		pushFragment(fragment);
	}

	@Override
	public void onProgress(int msgRes) {
		showErrorMessage(msgRes);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean eventCompleted;

		// Intercepts only the key-up of Back, with no fragment on the back stack and a location
		// already chosen. Every other key event keeps its default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && getSupportFragmentManager().getBackStackEntryCount() == 0 && condition.hasLocation()) {
			showDiscardDialog();
			eventCompleted = true;
		} else {
			eventCompleted = super.dispatchKeyEvent(event);
		}

		return eventCompleted;
	}

	@Override
	public void onEditRequested() {
		// Opens weather selection, prefilled with the current description.
		WeatherSelectionFragment fragment = new WeatherSelectionFragment();

		if (condition != null) {
			Bundle arguments = new Bundle();
			arguments.putString("weather_description", condition.getWeatherDescription());
			fragment.setArguments(arguments);
		}
		pushFragment(fragment);
	}

	@Override
	public void onDeleteRequested() {
		// Opens date selection. Its result arrives in onDateSelected.
		pushFragment(new DateSelectionFragment());
	}

	@Override
	public void onShareRequested() {
		// Opens location selection with the current location, which may be null.
		LocationSelectionFragment fragment = new LocationSelectionFragment();

		if (condition != null) {
			Bundle arguments = new Bundle();
			arguments.putParcelable("mapLocation", condition.getLocation());
			fragment.setArguments(arguments);
		}

		pushFragment(fragment);
	}

	@Override
	public void onMapRequested() {
		// Reports success: shows a toast, sets an OK result if a caller is waiting for one, and
		// closes the activity.
		Toast.makeText(this, R.string.Die_aktuelle_Bedingung_wurde_erfolgreich_gesendet_, Toast.LENGTH_LONG).show();
		ActivityResults.setOkResultIfCalled(this);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 17 is the login request from onCreate. Any result other than OK closes this activity.
		if ((requestCode == 17) && !ActivityResults.isResultOk(resultCode)) {
			DebugLog.debug(getClass(), "No community access -> close condition activity");
			finish();
		} else if ((requestCode == 18) && ActivityResults.isOkWithData(resultCode, data)) {
			condition.setLocation((MapLocation) data.getParcelableExtra("mapLocation"));
			showConditionFragment();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Aktuelle_Bedingung);

		// Checked only on a fresh start, so recreating the activity does not launch the login
		// again.
		if (savedInstanceState == null && !Services.getCommunityPreferences().hasCredentials()) {
			Intent intent = CommunityMenuLink.createActivityIntent(this);
			startActivityForResult(intent, 17);
		}

		if (savedInstanceState != null) {
			condition = savedInstanceState.getParcelable("condition");
		} else {
			condition = new Condition();
			// The condition starts at the current time with the R.string.Heute label.
			condition.setTimeLabel(getString(R.string.Heute), new Date().getTime());

			if (getIntent() != null) {
				String relatedObject = getIntent().getStringExtra("RELATED_OBJECT");

				// A related object is stored only when it is non-empty. Otherwise it keeps the
				// empty default.
				if ((relatedObject != null) && !relatedObject.equals("")) {
					condition.setRelatedObject(relatedObject);
				}
			}

			// The edit fragment is added before location selection is set up as the first screen;
			// getEditFragment later finds it by class.
			addFragment(new ConditionEditFragment());
			replaceFragment(new LocationSelectionFragment());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventCompleted;

		// Applies the same discard guard as dispatchKeyEvent to the toolbar home item.
		if (isHomeItem(item) && getSupportFragmentManager().getBackStackEntryCount() == 0 && condition.hasLocation()) {
			showDiscardDialog();
			eventCompleted = true;
		} else {
			eventCompleted = super.onOptionsItemSelected(item);
		}

		return eventCompleted;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under "condition", the key onCreate reads back after recreation.
		outState.putParcelable("condition", condition);
		super.onSaveInstanceState(outState);
	}
}
