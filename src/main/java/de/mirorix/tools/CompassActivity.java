/*
 * Shows a compass over a background image. onCreate builds a CompassLayer seeded with the
 * tracker's current location, applies the orientation setting and adds the layer's view to the
 * compass frame. The layer runs only while the activity is in the foreground: onResume starts it
 * and onPause stops it.
 */
package de.mirorix.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;
import de.mirorix.location.LocationTracker;
import de.mirorix.maps.CompassLayer;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.OrientationUtils;

/**
 * A simple compass that respects the current orientation.
 */
public class CompassActivity extends SingleFragmentActivity {

  private CompassLayer compassLayer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.compass_activity);
    setToolbarTitle(R.string.Kompass);

    ImageHelper.displayImageForScreen(this, (ImageView) findViewById(R.id.compass_background), R.drawable.tools_kompass);

    compassLayer = new CompassLayer(this);
    compassLayer.setLocation(LocationTracker.getInstance().getLocation());
    OrientationUtils.applyOrientation(this);
    View compassView = compassLayer.getView();
    // Colour 0 is fully transparent, so the background image shows through the compass.
    compassView.setBackgroundColor(0);
    ((FrameLayout) findViewById(R.id.compass_layer)).addView(compassView);
  }

  @Override
  public void onPause() {
    super.onPause();
    compassLayer.stop();
  }

  @Override
  public void onResume() {
    super.onResume();
    compassLayer.start();
  }
}
