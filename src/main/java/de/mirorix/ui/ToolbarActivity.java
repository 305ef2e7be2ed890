/*
 * Base activity for screens with a toolbar. onCreate inflates the layout chosen by getLayoutResId,
 * installs the toolbar as the support action bar with the up arrow on, and looks up the app bar
 * and the progress bar, so subclasses must call super.onCreate before their own view lookups.
 * Titles go to a collapsing toolbar layout when the current layout has one, and otherwise to the
 * action bar. setLoading shows or hides the progress bar, and up presses are routed through
 * handleHomeSelected.
 */
package de.mirorix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.LoadingListener;

public abstract class ToolbarActivity extends BaseActivity implements
        LoadingListener {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ProgressBar progressBar;


    /**
     * Layout passed to setContentView in onCreate; views it lacks are looked up as null, which
     * setLoading tolerates for the progress bar.
     */
    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result is ignored and super still runs, so the home item also reaches the base
        // handling.
        handleHomeSelected(item);

        return super.onOptionsItemSelected(item);
    }

    protected Toolbar getToolbar() {
        return this.toolbar;
    }

    protected AppBarLayout getAppBarLayout() {
        return this.appBarLayout;
    }

    protected boolean isActionBarShowing() {
        // False when there is no action bar.
        return getSupportActionBar() != null && getSupportActionBar().isShowing();
    }

    /**
     * Up pops one back-stack entry if there is one; otherwise the activity finishes. Before
     * finishing, MainActivity is started with CLEAR_TOP when this was launched from a
     * notification, or by a data URI without the mirorixIntentFilter extra. Returns true only for
     * the home item.
     */
    public boolean handleHomeSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Entries come from transactions added to the back stack, such as pushFragment, so up
            // steps back within the activity first.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                if (getIntent().getBooleanExtra("launchedFromNotification", false)
                        || (getIntent().getData() != null && !getIntent().getBooleanExtra("mirorixIntentFilter", false))) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
            return true;
        }

        return false;
    }

    protected boolean isHomeItem(MenuItem item) {
        return item.getItemId() == android.R.id.home;
    }

    /**
     * Returns null without an action bar or title. After setToolbarTitle on a collapsing layout it
     * returns the empty string, since the visible title lives on the collapsing layout.
     */
    public String getToolbarTitleText() {
        CharSequence toolbarTitle = null;
        if (getSupportActionBar() != null) {
            toolbarTitle = getSupportActionBar().getTitle();
        }
        return toolbarTitle != null ? toolbarTitle.toString() : null;
    }

    public void setToolbarTitle(CharSequence title) {
        // Looked up on each call, so the same method serves layouts with and without a collapsing
        // toolbar.
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(title);
            // ensure that actionBar does not display the title as well
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    /**
     * titleLayout is a string resource id, resolved with getString for the collapsing layout.
     */
    protected void setToolbarTitle(int titleLayout) {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(getString(titleLayout));
            // ensure that actionBar does not display the title as well
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(titleLayout);
            }
        }
    }

    /**
     * Subtitles go to the action bar even in a collapsing layout.
     */
    protected void setToolbarSubtitle(int subtitleLayout) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitleLayout);
        }
    }

    public void setToolbarSubtitle(String subtitle){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Does nothing when the layout has no progress bar; GONE frees the bar's space when not
        // loading.
        if (progressBar != null) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    public void showActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    public void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
