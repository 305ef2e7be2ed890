/*
 * Lets the user choose a weather description. Picks from a weather view fill an edit field, which
 * can also be typed into or cleared with the reset menu item, and the confirm button passes the
 * field's text to the host listener. The host must implement WeatherSelectionListener; it is bound
 * in onAttach and cleared in onDetach. When arguments exist, the field starts with their
 * weather_description value.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.views.WeatherView;

public class WeatherSelectionFragment extends BaseFragment {

  /**
   * Package-visible so the click listeners can read and set it. It is assigned in onCreateView and
   * is null before that.
   */
  EditText searchField;
  WeatherSelectionListener listener;

  @Override public void onAttach(Context activity) {
    super.onAttach(activity);
    try {
      listener = (WeatherSelectionListener) activity;
    } catch (ClassCastException ex) {
      // Attachment fails with a message naming the host when it does not implement the listener.
      throw new ClassCastException(
          activity.toString() + " must implement IWeatherSelectionListener");
    }
  }

  @Override public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setHasOptionsMenu(true);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.reset_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    InflatedView v = InflatedView.inflateWithInflater(R.layout.weather_selection_fragment, inflater, container);
    searchField = v.findEditText(R.id.weather_edit);
    WeatherView weatherView = (WeatherView) v.findView(R.id.weather_view);
    weatherView.setOnItemClickListener(new WeatherItemClickListener(WeatherSelectionFragment.this));
    Button okButton = (Button) v.findView(R.id.weather_confirm_button);
    okButton.setOnClickListener(new WeatherConfirmClickListener(WeatherSelectionFragment.this));
    if (getArguments() != null) {
      String weatherDescription = getArguments().getString("weather_description");
      searchField.setText(weatherDescription);
    }
    return v.getView();
  }

  @Override public void onDetach() {
    listener = null;
    super.onDetach();
  }

  /**
   * Only the reset item is handled. It clears the field, and every other item returns false.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.reset_menu_item:
        searchField.setText("");
        return true;
      default:
        return false;
    }
  }
}
