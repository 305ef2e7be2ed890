/*
 * Shows a splash image for the configured time and then opens the first real screen, or goes there
 * at once when the time is zero. The image is aligned with padding taken from the available screen
 * height, and a footer logo is shown according to the splash configuration. A delayed runnable
 * that receives this activity moves the app on when the time is up.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.apkexpansion.ExpansionRouter;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.application.SplashConfig;
import de.mirorix.community.CommunitySplashActivity;
import de.mirorix.images.ImageHelper;
import de.mirorix.util.LayoutUtils;

public class SplashScreenActivity extends AppCompatActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Called before anything else, including on the zero-delay path.
    ExpansionRouter.ensureExpansionAvailable(this);

    long delayMS = getResources().getInteger(R.integer.splash_time);

    // With a zero splash time no layout is inflated and the main screen opens immediately.
    if (delayMS == 0) {
      openMainScreen();
    } else {
      setContentView(R.layout.splash);

      ImageView splashImageView = (ImageView) findViewById(R.id.splashImageView);

      SplashConfig config = AppConfig2.getStorageProvider().getSplashConfig();
      if (config.isAlignBackgroundOnTop()) {
        // Top alignment pads the top by the available height minus one pixel; otherwise the bottom
        // is padded by the full available height.
        splashImageView.setPadding(0, LayoutUtils.getAvailableHeightPx(this) -1, 0, 0);
      }
      else {
        splashImageView.setPadding(0, 0, 0, LayoutUtils.getAvailableHeightPx(this));
      }

      ImageView splashLogoImageView = (ImageView) findViewById(R.id.splashLogoImageView);
      splashLogoImageView.setVisibility(config.isShowFooter() ? View.VISIBLE : View.GONE);

      // An image loaded from the splash configuration takes priority; the resource image from the
      // configuration is the fallback.
      Drawable splashDrawable = SplashConfig.loadSplashImage(this);
      if (splashDrawable != null) {
        splashImageView.setImageDrawable(splashDrawable);
      } else {
        ImageHelper.displayImageForScreen(this, splashImageView, config.getImageResId());
      }

      com.drasator.common.AsyncRunner.runDelayed(delayMS, new SplashFinishRunnable(this));
    }
  }

  final void openMainScreen() {
    Intent i;
    // The community splash is used only while no community login is stored and the package is one
    // of these two names.
    if (!Services.getCommunityPreferences().hasCredentials() &&
        (getPackageName().equals("com.outdooractive.dev") ||
        getPackageName().equals("de.mirorix.alpregio.outdooractive"))) {
      i = new Intent(this, CommunitySplashActivity.class);
    } else {
      i = new Intent(this, MainActivity.class);
    }
    // The next screen opens without a transition, and finishing removes the splash from the back
    // stack.
    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivity(i);
    finish();
  }

}
