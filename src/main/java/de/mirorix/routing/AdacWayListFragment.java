/*
 * Variant of WayListFragment with its own layout. The overridden list and trashcan ids let the
 * inherited list setup find the views of this layout. Landscape orientation gets its own
 * background, and an OK button closes the activity.
 */
package de.mirorix.routing;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.views.ADACTextButton;
import de.mirorix.views.DnDListView;

public class AdacWayListFragment extends WayListFragment {
  @Override
    public int getListViewId() {
        return R.id.fragment_adac_tourplanning_listview;
    }

    @Override
    public int getTrashcanId() {
        return R.id.fragment_adac_tourplanning_trashcan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_adac_tourplanning_waylist, container, false);

      final Resources resources = getResources();
      final Configuration configuration = resources.getConfiguration();
      if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        rootView.setBackgroundResource(R.color.landscape_background_color);
      }

      ADACTextButton okButton = (ADACTextButton) rootView.findViewById(R.id.fragment_adac_tourplanning_button_ok);
      okButton.setOnClickListener(new AdacCloseClickListener(this));
      return rootView;
    }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The base setup must run first so the list already has its adapter and listeners before the
    // posted styling changes it.
    super.onViewCreated(view, savedInstanceState);

    final DnDListView listView = (DnDListView) view.findViewById(getListViewId());
    // Posted rather than run directly, so the styling runs later on the UI thread from the view's
    // message queue.
    listView.post(new AdacListSetupRunnable(this, listView));
  }
}
