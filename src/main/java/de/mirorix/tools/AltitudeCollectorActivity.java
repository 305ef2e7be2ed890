/*
 * Runs an altitude goal. onCreate reads the header text and the required sum from the intent (500
 * by default) and builds the collector. It then opens an intro asset page for request 303, or
 * starts at once if there is no intro asset. The collector starts only after the intro returns
 * RESULT_OK; any other intro result finishes the activity. onAltitudeChanged refreshes both text
 * views and, once the sum meets the goal, opens the mail form for request 304 and refreshes the
 * menu. introClosed, webFormOpened and the collector state survive recreation through the saved
 * bundle.
 */
package de.mirorix.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.activities.AssetViewActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.images.AssetImageLoader;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.AssetUtils;
import de.mirorix.util.DebugLog;

/** An activity that shows an intro, records the altitude and opens the raffle entry once the goal is reached. */
public class AltitudeCollectorActivity extends SingleFragmentActivity {


  /** The required "altitude sum" to reach the goal. */
  private int requiredAltitude;
  private TextView overallAltitudeView;
  private TextView currentAltitudeView;
  private AltitudeCollector collector;
  /**
   * True once the intro returned RESULT_OK or no intro asset exists; clearRoute starts the
   * collector only while it is set.
   */
  private boolean introClosed;
  /**
   * Blocks the automatic opening of the form while it is open, or when the goal was already met at
   * creation.
   */
  private boolean webFormOpened;
  private String headerText;

  /**
   * Called from both intro paths, so the collector never starts while the intro is still showing.
   */
  private void clearRoute() {
    if (introClosed) {
      collector.start();
    }
  }

  private void updateAltitudeViews() {
    // Both views are assigned together in onCreate, so checking one guards both.
    if (overallAltitudeView != null) {
      overallAltitudeView.setText(collector.getTotalText());
      currentAltitudeView.setText(collector.getRecentText());
    }
  }

  void onAltitudeChanged(int currentSum) {
    updateAltitudeViews();
    // Example with the default goal 500: a sum of 480 only updates the texts, while 510 opens the
    // form (unless it is already open) and rebuilds the menu so the raffle item appears.
    if (requiredAltitude <= currentSum) {
      if (!webFormOpened) {
        openSuccessScreen();
      }
      supportInvalidateOptionsMenu();
    }
  }

  private void openSuccessScreen() {
    // The flag is set before the asset lookup, so without a sendmail asset later altitude changes
    // do not retry; only the raffle menu item calls this again.
    webFormOpened = true;
    String assetPath = AssetUtils.findMediaPath(this, "altitude_collector_sendmail.html");
    if (assetPath != null) {
      DebugLog.debug(getClass(), "opening success screen for altitude collector");
      Intent intent = new Intent(this, SendMailActivity.class);
      intent.putExtra("headerText", headerText);
      intent.putExtra("assetPath", assetPath);
      // The recipient is passed as a string resource id, not as resolved text.
      intent.putExtra("recipient", R.string.altitude_collector_email_address);
      intent.putExtra("subject", AppConfig2.getAltitudeCollectorSubject());
      intent.putExtra("text_template", EmailTemplates.buildAltitudeEmail(collector.getTotalAltitude()));
      startActivityForResult(intent, 304);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 303) {
      if (resultCode == Activity.RESULT_OK) {
        introClosed = true;
        clearRoute();
        setLoading(false);
      } else {
        // Leaving the intro without RESULT_OK closes the whole activity.
        finish();
      }
    } else if (requestCode == 304) {
      // Clearing the flag lets the next change at or above the goal open the form again.
      webFormOpened = false;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_altitude_collector);

    ImageView imageView = (ImageView) findViewById(R.id.altitudeCollectorImage);
    String imagePath = AssetUtils.findAdditionalImage(this, "altitude_collector_top_image.png");
    if (imagePath != null) {
      AssetImageLoader.getInstance(this).displayAsset(imageView, imagePath);
    }
    headerText = getIntent().getStringExtra("headerKey");
    setToolbarTitle(headerText);
    overallAltitudeView = (TextView) findViewById(R.id.overallAltitude);
    currentAltitudeView = (TextView) findViewById(R.id.currentAltitude);
    // The goal falls back to 500 when the intent has no altitudeSum extra.
    requiredAltitude = getIntent().getIntExtra("altitudeSum", 500);

    collector = new AltitudeCollector(new SelectionClickListener(this));
    updateAltitudeViews();

    introClosed = false;
    // When the stored total already meets the goal, the form is not opened automatically, but the
    // raffle menu item stays visible.
    webFormOpened = (collector.getTotalAltitude() >= requiredAltitude);
    String assetPath = AssetUtils.findMediaPath(this, "altitude_collector_intro.html");
    if (assetPath != null) {
      DebugLog.debug(getClass(), "opening custom intro for altitude collector");
      Intent intent = new Intent(this, AssetViewActivity.class);
      intent.putExtra("headerText", headerText);
      intent.putExtra("assetPath", assetPath);
      intent.putExtra("resultUrl", "continue://collector");
      startActivityForResult(intent, 303);
    } else {
      // With no intro asset the collector starts at once.
      introClosed = true;
      clearRoute();
      setLoading(false);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu this is added to the action bar if it is present.
    getMenuInflater().inflate(R.menu.enter_raffle_menu, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    collector.stop();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed = false;
    if (item.getItemId() == R.id.enter_raffle_menu_item) {
      // The menu item ignores webFormOpened and always tries to open the form.
      openSuccessScreen();
      consumed = true;
    } else {
      consumed = super.onOptionsItemSelected(item);
    }
    return consumed;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem enterRaffle = menu.findItem(R.id.enter_raffle_menu_item);
    // Example: goal 500 and total 499 hides the item; a total of 500 shows it.
    enterRaffle.setVisible(requiredAltitude <= collector.getTotalAltitude());
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      introClosed = savedInstanceState.getBoolean("introClosed");
      webFormOpened = savedInstanceState.getBoolean("webFormOpened");
      // The collector must already exist here; onCreate builds it before the state is restored.
      collector.restoreState(savedInstanceState);
      updateAltitudeViews();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("introClosed", introClosed);
    outState.putBoolean("webFormOpened", webFormOpened);
    collector.saveState(outState);
    super.onSaveInstanceState(outState);
  }
}
