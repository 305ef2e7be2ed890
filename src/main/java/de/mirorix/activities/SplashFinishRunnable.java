/*
 * Opens the main screen when run, unless the splash activity is already finishing.
 */
package de.mirorix.activities;

class SplashFinishRunnable implements Runnable {
    final SplashScreenActivity splashActivity;

    SplashFinishRunnable(final SplashScreenActivity mThis) {
        splashActivity = mThis;
    }

    @Override
    public void run() {
        if (!splashActivity.isFinishing()) {
            splashActivity.openMainScreen();
        }
    }
}
