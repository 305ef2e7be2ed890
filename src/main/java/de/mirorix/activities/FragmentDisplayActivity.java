package de.mirorix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.ui.SingleFragmentActivity;

/**
 * Shows one fragment full screen under a toolbar. The fragment class comes by name in the
 * "fragment_class" extra and gets the intent extras as its arguments; "actionbar_title" titles the
 * toolbar. Without a fragment class the screen closes at once.
 */
public class FragmentDisplayActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("actionbar_title");
        if (title != null) {
            setToolbarTitle(title);
        }

        String fragmentClass = getIntent().getStringExtra("fragment_class");
        if (fragmentClass == null) {
            finish();
        } else if (savedInstanceState == null) {
            // After recreation the fragment manager restores the fragment itself.
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            replaceFragment(Fragment.instantiate(this, fragmentClass, arguments));
        }
    }
}
