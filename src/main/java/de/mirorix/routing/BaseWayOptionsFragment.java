package de.mirorix.routing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.WayOptions;
import de.mirorix.framework.ActivityResults;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.views.FloatSeekBar;

/**
 * Fragment displaying and configuring routing options.
 *
 * Every change of the options is handed back to the calling activity as result.
 */
public abstract class BaseWayOptionsFragment extends Fragment {

  // keys to store and retrieve variables
  private static final String OPTION_KEY = "wayoptions";

  /**
   * Null until onViewCreated; the setters cannot be used before then.
   */
  private WayOptions wayOptions;

  /**
   * Must be bound with bindSpeedBar before onViewCreated, which already reads it.
   */
  FloatSeekBar speedBar;

  /**
   * Useful method to get the way options used as argument.
   * @param args the current fragment arguments
   * @return the set options or null if none are specified
   */
  private WayOptions readWayOptions(Bundle args) {
    // Returns null when no options are stored under the key.
    return args.getParcelable(BaseWayOptionsFragment.OPTION_KEY);
  }

  /**
   * Shows the way options in the speed bar and sets an intent containing them as result.
   */
  private void applyWayOptions() {
    // Every change updates the speed bar and replaces the result, so the last change is what the
    // caller receives.
    showSpeedRange(wayOptions);
    ActivityResults.setOkResultWithDataIfCalled(getActivity(), buildResultIntent());
  }

  /**
   * Creates the intent to return the result as values.
   * @return the intent containing the way options
   */
  private Intent buildResultIntent() {
    Bundle bundle = new Bundle();
    this.writeWayOptions(bundle);
    Intent intent = new Intent();
    // The options are nested in a bundle under the same key, so readers unwrap the key twice.
    intent.putExtra(BaseWayOptionsFragment.OPTION_KEY, bundle);
    return intent;
  }

  /**
   * Stores the current options in the bundle provided.
   * @param outState the bundle in which the way options will be written
   */
  private void writeWayOptions(Bundle outState) {
    outState.putParcelable(BaseWayOptionsFragment.OPTION_KEY, wayOptions);
  }

  /**
   * Set the speed of this route segment.
   * @param speed the speed to set
   */
  protected final void setSpeed(float speed) {
    wayOptions.setSpeed(speed);
    this.applyWayOptions();
  }

  /**
   * Attach the speed seekbar to control the speed of this route segment. Changes made by
   * the user are passed to setSpeed().
   * @param view the view containing the speed bar
   * @param speedBarId id of the seek bar to control the speed
   */
  protected void bindSpeedBar(View view, int speedBarId) {
    speedBar = (FloatSeekBar) view.findViewById(speedBarId);
    // Lower bound until showSpeedRange applies the limits of the speed definition.
    speedBar.setMinValue(1.0F);
    speedBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));
  }

  /**
   * Limit the speed bar to the speed range of the way options and show their speed.
   * @param wayOptions the currently displayed way options
   */
  protected void showSpeedRange(WayOptions wayOptions) {
    final SpeedDefinition speedData = wayOptions.getSpeedDefinition();
    // The range is set before the value so the speed is shown within the new limits.
    speedBar.setMinValue(speedData.getMinimumSpeed());
    speedBar.setMaxValue(speedData.getMaximumSpeed());
    speedBar.setValue(wayOptions.getSpeed());
  }

  /**
   * Sets the way type preferences.
   * @param wayType the routing way type to set for navigation
   */
  protected final void setWayType(WayType wayType) {
    wayOptions.setWayType(wayType);
    this.applyWayOptions();
  }

  /**
   * Sets the option of this view.
   * @param option the boolean option to set
   */
  protected final void setOption(boolean option) {
    this.wayOptions.setRoundTour(option);
    this.applyWayOptions();
  }

  // //////// Fragment callbacks.

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so that the reset menu is offered.
    this.setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.reset_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.reset_menu_item:
        // reset the way options and update.
        wayOptions.resetToDefaults();
        this.applyWayOptions();
        break;
      default:
        handled = false;
    }
    return handled;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    this.writeWayOptions(outState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // read either from the fragment arguments or the instance state provided to configure
    this.wayOptions = this.readWayOptions(savedInstanceState == null ? this.getArguments()
        : savedInstanceState);
    this.showSpeedRange(wayOptions);
  }
}
