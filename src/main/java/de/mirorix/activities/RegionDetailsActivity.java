/*
 * Shows a region description. onCreate sets the title from headerText and, while no description is
 * held, starts RegionDetailsLoadTask for the objectId extra. It also adds the description fragment
 * on a fresh start, and clearRoute looks that fragment up. onDestroy cancels a running task.
 */
package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.fragments.RegionDescriptionFragment;
import de.mirorix.objects.RegionDescription;
import de.mirorix.ui.SingleFragmentActivity;

/** Displays a {@link RegionDescription}, which is loaded by a background task. */
public class RegionDetailsActivity extends SingleFragmentActivity {
    /** Description to display. */
    RegionDescription regionDescription;

    private RegionDetailsLoadTask loadTask;

    final RegionDescriptionFragment clearRoute() {
        return findFragmentByClass(RegionDescriptionFragment.class);
    }

    // ~~~~~~~~~~~~~~~~~~~ Activity Lifecycle ~~~~~~~~~~~~~~~~~~~ //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String headerText = getIntent().getStringExtra("headerText");
        if (headerText != null) {
            setToolbarTitle(headerText);
        }

        // May be null when the extra is missing; it is passed to the task as is.
        String id = getIntent().getStringExtra("objectId");

        if (regionDescription == null) {
            loadTask = new RegionDetailsLoadTask(this, this, id);
            loadTask.execute(new Void[0]);
        }

        if (savedInstanceState == null) {
            replaceFragment(new RegionDescriptionFragment());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(true) may interrupt the task's background thread; the field is then cleared
            // so the destroyed activity holds no task.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

}
