/*
 * Shows a slope angle taken from compass headings, over either a plain background or a full-screen
 * camera preview. The activity registers as a CompassListener with SlopeAngleSensor while resumed.
 * onHeadingChanged turns a heading into a slope for SlopeAngleView, and onTilt and clearRoute show
 * or hide an accuracy warning. onResume opens the camera and then applies previewActive through
 * toggleCameraPreview, and onPause detaches the sensor and releases the camera. previewActive
 * survives recreation through the saved state.
 */
package de.mirorix.tools;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageHelper;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.DisplayInfo;
import de.mirorix.util.LayoutUtils;
import de.mirorix.util.OrientationUtils;
import de.mirorix.views.CameraPreview;

/**
 * Slope angle measurement
 */
public class SlopeAngleActivity extends SingleFragmentActivity implements CompassListener {


    private CameraPreview cameraPreview;
    private CameraHolder cameraHolder;

    /**
     * Desired preview state, applied by toggleCameraPreview; it is set back to false when no
     * camera could be opened.
     */
    boolean previewActive;
    private FrameLayout previewContainer;
    private ImageView switchButton;
    private SlopeAngleView angleView;
    private SlopeAngleSensor sensor;
    private TextView noAccuracyText;
    /**
     * Both heights push the angle view below the bars while the preview is off.
     */
    private int actionBarHeight;
    private int statusBarHeight;

    /**
     * Search for available camera and set up preview
     */
    private void openCameraPreview() {
        // Preview and container are set up only if the camera actually opened, which is why later
        // code checks isOpen first.
        cameraHolder.start();
        if (cameraHolder.isOpen()) {
            int orientation = getResources().getConfiguration().orientation;
            cameraHolder.setOrientation(orientation);
            cameraPreview = new CameraPreview(this, cameraHolder.getCamera());
            previewContainer = (FrameLayout) findViewById(R.id.camera_preview);
        }
    }

    private void closeCameraPreview() {
        if (cameraHolder.isOpen()) {
            cameraHolder.stop();
            // The preview view is removed as the camera stops, and toggleCameraPreview adds a
            // fresh one after the next open.
            previewContainer.removeAllViews();
        }
    }

    /**
     * Add or remove camera preview to the view
     */
    final void toggleCameraPreview() {
        // Applies the current previewActive rather than flipping it. True hides the bars and adds
        // the preview; false restores the bars and removes it.
        if (previewActive) {

            if (cameraHolder.isOpen()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                hideActionBar();
                switchButton.setImageResource(R.drawable.btn_photo_off);
                // With the bars hidden, the angle view is centred on the full screen height.
                angleView.setMarginTop(0);
                previewContainer.addView(cameraPreview);
            } else {
                // Resetting the flag keeps the state matching the screen, and the toast explains
                // why the preview is missing.
                previewActive = false;
                Toast.makeText(this, R.string.Keine_Verbindung_zur_Kamera_moeglich, Toast.LENGTH_LONG).show();
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            showActionBar();
            switchButton.setImageResource(R.drawable.btn_photo_on);
            angleView.setMarginTop(statusBarHeight + actionBarHeight);

            // previewContainer is assigned only when a camera opened, hence this check.
            if (cameraHolder.isOpen()){
                previewContainer.removeAllViews();
            }
        }
    }

    @Override
    public void onHeadingChanged(float heading) {
        float slope;
        // Natural-portrait devices use 180 minus the heading and others use 270 minus the heading,
        // so a heading of 100 gives 80 or 170.
        if (OrientationUtils.getNaturalOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            slope = 180 - heading;
        } else {
            slope = 270 - heading;
        }
        // Only results of 360 or more wrap, e.g. 270 - (-100) = 370 becomes 10; negative results
        // pass unchanged.
        if (slope >= 360) {
            slope -= 360;
        }

        angleView.setSlope(slope);
    }

    /**
     * Hides the accuracy warning that onTilt shows.
     */
    @Override
    public void clearRoute() {
        noAccuracyText.setVisibility(View.GONE);
    }

    @Override
    public void onTilt() {
        noAccuracyText.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slope_angle_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Hangneigungsmesser);

        // Starts with the preview off. onRestoreInstanceState may override this before onResume
        // applies it.
        previewActive = false;
        statusBarHeight = LayoutUtils.getStatusBarHeight(this);
        actionBarHeight = LayoutUtils.getActionBarHeight(this);
        final DisplayInfo display = LayoutUtils.getDisplayInfo(this);
        final ImageView mainImage = (ImageView) findViewById(R.id.slope_angle_background);
        ImageHelper.displayImageForScreen(this, mainImage,
                R.drawable.tools_hangneigungsmesser);

        final ImageView innerImage = (ImageView) findViewById(R.id.slope_angle_scale);
        // The scale is fitted to 94% of the display width in both directions, e.g. about 1015 px
        // for a 1080 px wide screen.
        ImageHelper.setScaledImageResource(innerImage, R.drawable.gra_hangneigung, display.getWidth() * 0.94f,
                display.getWidth() * 0.94f);

        angleView = (SlopeAngleView) findViewById(R.id.slope_angle_view);
        angleView.setDisplay(display);

        switchButton = (ImageView) findViewById(R.id.btn_slope_switch_background);
        switchButton.setOnClickListener(new SlopeAngleClickListener(this));

        // The camera is not opened here. onResume opens it, so each resume gets a fresh camera
        // after onPause released it.
        this.cameraHolder = new CameraHolder();

        sensor = new SlopeAngleSensor(this);

        noAccuracyText = (TextView) findViewById(R.id.no_accurateness_text);
        // The warning text is 60% of the display width.
        noAccuracyText.setWidth((int) (display.getWidth()*0.6f));
    }


    @Override
    public void onPause() {
        super.onPause();
        // Sensor and camera are released here, mirroring onResume, so neither runs while the
        // activity is in the background.
        sensor.removeListener(this);
        closeCameraPreview();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {

            previewActive = savedInstanceState.getBoolean("cameraPreviewActive", false);
            // onResume applies the restored state once the camera is open.
            if (cameraHolder.isOpen()) {
                toggleCameraPreview();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening must come first, because the toggle checks isOpen and adds the newly built
        // preview.
        openCameraPreview();
        toggleCameraPreview();

        sensor.addListener(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only previewActive is saved; the camera itself is reopened in onResume.
        savedInstanceState.putBoolean("cameraPreviewActive", previewActive);
        super.onSaveInstanceState(savedInstanceState);

    }

}
