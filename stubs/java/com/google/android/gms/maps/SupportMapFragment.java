// Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment), written from the app's callers:
// a support-library Fragment whose view is an empty frame (no map is drawn) and whose getMap() always gives the
// stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        getMap().onResume();
    }

    @Override
    public void onPause() {
        getMap().onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        getMap().onViewDestroyed();
        super.onDestroyView();
    }
}
