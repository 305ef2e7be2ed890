/*
 * Two-tab weather screen with a favorites list and a map. It keeps one FavoritesWeatherTask in
 * updateTask for all loading, refreshing, adding and deleting of favorites. Adding, deleting and
 * refreshing first cancel the current task and then start a new one. Coarse location updates
 * arrive between onStart and onStop, and they start a task only when the first local favorite
 * lacks a valid object id and no task is running. New places come from an address search opened
 * from the toolbar menu. The tracking, rotation and route callbacks only toggle the action bar or
 * do nothing.
 */
package de.mirorix.activities;

import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.view.ActionMode;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.fragments.MapFragment;
import de.mirorix.fragments.TrackingListener;
import de.mirorix.fragments.WeatherFavoritesFragment;
import de.mirorix.fragments.WeatherFavoritesListener;
import de.mirorix.geocoding.AddressGeocodingTask;
import de.mirorix.geocoding.AddressListener;
import de.mirorix.location.LocationObserver;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.WeatherFavorite;
import de.mirorix.ui.FragmentTab;
import de.mirorix.ui.TabsActivity;
import de.mirorix.views.TitleInputDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * weather activity
 */
public class WeatherFavoritesActivity extends TabsActivity implements TrackingListener,
        WeatherFavoritesListener, AddressListener, LocationObserver {

    /**
     * Created empty in onCreate. refreshLocalFavorites and the duplicate check in
     * onAddressSelected only read it, so both see no favorites until it is filled.
     */
    List<WeatherFavorite> favorites;
    private FavoritesWeatherTask updateTask;

    AddressGeocodingTask geocoder;

    /**
     * The cast is unchecked, so a fragment of the wrong type fails with ClassCastException where
     * the result is assigned, not here.
     */
    private <T> T findFragment(String tag) {
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void setupTabs() {
        FragmentTab listTab = new FragmentTab(getString(R.string.Favoriten), "list",
                WeatherFavoritesFragment.class);
        Bundle mapExtras = new Bundle();
        // The map tab gets hide_content_panel=true as its fragment argument.
        mapExtras.putBoolean("hide_content_panel", true);
        FragmentTab mapTab = new FragmentTab(getString(R.string.Karte), "map", MapFragment.class,
                mapExtras);
        addTabs(new FragmentTab[]{listTab, mapTab});
    }

    /**
     * Looks only at the first local favorite; any later local favorites are ignored. If that
     * favorite's object id is not valid, a full reload starts unless one is already running.
     */
    private void refreshLocalFavorites() {
        for (WeatherFavorite favorite : favorites) {
            if (!favorite.isLocal()) continue;

            if (!favorite.hasValidObjectId()) {
                // A task that is pending or finished does not count as running, so a new task can
                // replace it.
                boolean taskRunning = updateTask != null
                                      && updateTask.getStatus() == AsyncTask.Status.RUNNING;
                if (!taskRunning) {
                    updateTask = new FavoritesWeatherTask(this, this);
                    updateTask.execute(new WeatherFavorite[0]);
                }
            }

            // only the first local favorite is checked
            break;
        }
    }

    @Override
    public void setRotationEnabled(boolean enabled) {
        // not supported in this activity
    }

    @Override
    public void setTrackingEnabled(boolean trackingEnabled) {
        if (trackingEnabled) hideActionBar();
        else showActionBar();
    }

    @Override
    public void clearRoute() {
        // no route to be cleared
    }

    @Override
    public void onAddressSelected(Address address) {
        // The candidate has no id and a null fifth value. contains relies on
        // WeatherFavorite.equals, so that method decides what counts as the same place.
        WeatherFavorite tempFavorite = new WeatherFavorite(null, address.getFeatureName(),
                address.getLatitude(), address.getLongitude(), null);

        // check if the same just searched location already exists
        if (favorites.contains(tempFavorite)) {
            Toast.makeText(this, R.string.Diese_Adresse_wurde_bereits_hinzugefügt_,
                    Toast.LENGTH_LONG).show();
        } else {
            // start loading the weather data for the new favorite
            if (updateTask != null) updateTask.cancel(false);
            // The previous task has just been cancelled without interruption. The new task gets
            // the candidate as its only input.
            updateTask = new FavoritesWeatherTask(this, this);
            updateTask.execute(new WeatherFavorite[]{tempFavorite});
        }
    }

    @Override
    public void onLocationUpdate(Location loc) {
        refreshLocalFavorites();
    }

    @Override
    public void onAccurateLocation(Location loc) {
        refreshLocalFavorites();
    }

    @Override
    public void onDeleteRequested(Collection<WeatherFavorite> toDelete) {
        // A null or empty selection does nothing. Otherwise a task built with the extra true flag
        // receives the selected favorites as an array.
        if (toDelete != null && toDelete.size() > 0) {
            if (updateTask != null) updateTask.cancel(false);
            updateTask = new FavoritesWeatherTask(this, this, true);

            updateTask.execute(toDelete.toArray(new WeatherFavorite[toDelete.size()]));
        }
    }

    @Override
    public void onRefreshRequested() {
        if (updateTask != null) updateTask.cancel(false);
        // setForceRefresh returns the task itself, so the chained call can be assigned straight to
        // updateTask.
        updateTask = new FavoritesWeatherTask(this, this).setForceRefresh(true);
        updateTask.execute(new WeatherFavorite[0]);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_toolbar_tabs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Wetter);

        setupTabs();

        favorites = new ArrayList<>();

        // The first load runs with an empty input array, the same form used by refreshes.
        updateTask = new FavoritesWeatherTask(this, this);
        updateTask.execute(new WeatherFavorite[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // updateTask is set in onCreate, so it is not null here. Only a task that is still running
        // is cancelled.
        if (updateTask.getStatus() == AsyncTask.Status.RUNNING) updateTask.cancel(false);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        if (item.getItemId() == R.id.add_menu_item) {
            // Opens a text input dialog whose listener receives the typed place. The keyboard's
            // action key is shown as search.
            TitleInputDialog.create(this, new WeatherFavoriteSearchListener(this))
                    .setTitle(R.string.Wetter_hinzufuegen)
                    .setHint(R.string.Eingabe__Ort_Adresse)
                    .setSaveButtonText(R.string.Suchen)
                    .setInputTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F)
                    .setImeOptions(EditorInfo.IME_ACTION_SEARCH)
                    .show();
        } else {
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coarse location updates are received only while the activity is started; onStop removes
        // this listener again.
        LocationTracker.getInstance().addCoarseListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocationTracker.getInstance().removeCoarseListener(this);
    }

    @Override
    public ActionMode startSupportActionMode(@NonNull ActionMode.Callback callback) {
        ActionMode mode = super.startSupportActionMode(callback);
        if (mode != null) {
            // Gives every support action mode the edit title. A null mode is returned unchanged.
            mode.setTitle(R.string.Bearbeiten);
        }
        return mode;
    }
}
