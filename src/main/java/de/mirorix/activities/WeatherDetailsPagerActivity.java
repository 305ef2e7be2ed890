/*
 * Pager screen that takes its title from the "TITLE" extra, or the default weather string, and
 * starts a weather load for the "OBJECT_ID" extra as soon as it is created. When the screen is
 * destroyed, the task is cancelled without interrupting its thread.
 */
package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.objects.Weather;
import de.mirorix.ui.PagerActivity;

public class WeatherDetailsPagerActivity extends PagerActivity {

    private ActivityProgressTask<String, Void, Weather> weatherTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set title if given
        if (getIntent().hasExtra("TITLE")) {
            setToolbarTitle(getIntent().getStringExtra("TITLE"));
        } else {
            setToolbarTitle(R.string.Wetter);
        }

        // start weather loading
        weatherTask = new WeatherLoadTask(this, this);

        // A missing OBJECT_ID extra is passed to the task as null.
        weatherTask.execute(new String[]{getIntent().getStringExtra("OBJECT_ID")});
    }

    @Override
    protected void onDestroy() {
        if (weatherTask != null) weatherTask.cancel(false);
        super.onDestroy();
    }
}
